/*
 * Rebuilds objects from Android parcels for one fixed type per instance, chosen by creatorIndex.
 * newArray and createFromParcel switch on the same index, so each index names one element type in
 * both. Indices 0 and 1 parse a tagged layout, reading field ids up to the header's end position
 * and skipping ids they do not know. Indices 8 and 10 read values by position, 9 reads an enum
 * name and 5 reads one long; the rest defer to the type's own parcel constructor or creator. Any
 * index outside 0 to 10 falls through to GenericParcelable.
 */
package parcel

import android.os.Parcel
import android.os.Parcelable
import cell.CellSignalInfo
import cell.CellType
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import common.GenericParcelable
import connection.ConnectionInfo
import connection.ConnectionType
import records.SubRecord
import snapshots.ParcelSnapshot
import tasks.ParcelableTask
import app.common.util.SafeParcelUtils
import v4.SourceRecord
import v4.TriggerRecord

// Creates one of several parcelable types, chosen by creatorIndex.
class ParcelCreator(private val creatorIndex: Int) : Parcelable.Creator<Any> {

    /**
     * Indices 6 and 7 use Parcelable as the element type because their concrete classes are only
     * reached reflectively in createFromParcel.
     */
    override fun newArray(size: Int): Array<out Any?> {
        return when (creatorIndex) {
            0 -> arrayOfNulls<SourceEnvelope?>(size)
            1 -> arrayOfNulls<CompoundRecord?>(size)
            2 -> arrayOfNulls<ParcelSnapshot?>(size)
            3 -> arrayOfNulls<ParcelableTask?>(size)
            4 -> arrayOfNulls<CalendarConstraints?>(size)
            5 -> arrayOfNulls<DateValidatorPointForward?>(size)
            6 -> arrayOfNulls<Parcelable?>(size)
            7 -> arrayOfNulls<Parcelable?>(size)
            8 -> arrayOfNulls<CellSignalInfo?>(size)
            9 -> arrayOfNulls<CellType?>(size)
            10 -> arrayOfNulls<ConnectionInfo?>(size)
            else -> arrayOfNulls<GenericParcelable?>(size)
        }
    }

    override fun createFromParcel(parcel: Parcel): Any {
        return when (creatorIndex) {
            0 -> {
                // The returned value serves as the end position of this object: the loop reads
                // fields until dataPosition reaches it.
                val header = SafeParcelUtils.beginHeader(parcel)
                var inputEvent: SourceRecord? = null
                var enrollmentId = 0

                while (parcel.dataPosition() < header) {
                    val field = parcel.readInt()
                    // toChar keeps the low 16 bits of the field header as the field id. Absent
                    // fields leave enrollmentId at 0 and inputEvent null, and a repeated id keeps
                    // the last value.
                    when (field.toChar()) {
                        '\u0001' -> enrollmentId =
                            SafeParcelUtils.readIntField(field, parcel)

                        '\u0002' -> inputEvent = SafeParcelUtils.readParcelableField(
                            parcel,
                            field,
                            SourceRecord.CREATOR
                        ) as SourceRecord?

                        else -> SafeParcelUtils.skipUnknownField(
                            field,
                            parcel
                        )
                    }
                }
                // Must follow the loop and receive the same header value that beginHeader
                // returned.
                SafeParcelUtils.endHeader(
                    header,
                    parcel
                )
                SourceEnvelope(enrollmentId, inputEvent)
            }

            1 -> {
                val header = SafeParcelUtils.beginHeader(parcel)
                var webTrigger: SubRecord? = null
                var webSource: TriggerRecord? = null
                var enrollmentId = 0

                // Same tagged loop as index 0: id 2 fills webTrigger, id 3 fills webSource, and
                // unknown ids are skipped, so parcels carrying extra fields still parse.
                while (parcel.dataPosition() < header) {
                    val field = parcel.readInt()
                    when (field.toChar()) {
                        '\u0001' -> enrollmentId =
                            SafeParcelUtils.readIntField(
                                field,
                                parcel
                            )

                        '\u0002' -> webTrigger = SafeParcelUtils.readParcelableField(
                            parcel,
                            field,
                            SubRecord.CREATOR
                        ) as SubRecord?

                        '\u0003' -> webSource = SafeParcelUtils.readParcelableField(
                            parcel,
                            field,
                            TriggerRecord.CREATOR
                        ) as TriggerRecord?

                        else -> SafeParcelUtils.skipUnknownField(
                            field,
                            parcel
                        )
                    }
                }
                SafeParcelUtils.endHeader(
                    header,
                    parcel
                )
                CompoundRecord(
                    enrollmentId,
                    webTrigger,
                    webSource
                )
            }

            // Kotlin evaluates arguments left to right, so these 29 reads consume the parcel in
            // parameter order and must match the writer's order exactly. Each boolean is stored as
            // an int, and any nonzero value reads as true.
            8 -> CellSignalInfo(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readFloat(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong()
            )

            // A null string fails at !!, and a name that is not a CellType constant makes valueOf
            // throw IllegalArgumentException.
            9 -> CellType.valueOf(parcel.readString()!!)

            3 -> ParcelableTask(parcel)
            2 -> ParcelSnapshot(parcel)
            // Material's own creator reads start, end, validator and openAt as its writer wrote them.
            4 -> CalendarConstraints.CREATOR.createFromParcel(parcel)

            // Only the point in time is parcelled, so from rebuilds the validator from that single
            // long.
            5 -> DateValidatorPointForward.from(parcel.readLong())
            // Month and TimeModel are not public in Material: their own creators read them.
            6 -> materialCreator("com.google.android.material.datepicker.Month").createFromParcel(parcel)

            7 -> materialCreator("com.google.android.material.timepicker.TimeModel").createFromParcel(parcel)
            // The type is stored by enum name; a null for either string, or for the type name,
            // fails at !!.
            10 -> ConnectionInfo(
                parcel.readInt(),
                ConnectionType.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
            else -> GenericParcelable(parcel)
        }
    }

    /**
     * Reads the public static CREATOR field reflectively, with null as the receiver because the
     * field is static. A missing class or field makes Class.forName or getField throw.
     */
    private fun materialCreator(className: String): Parcelable.Creator<*> =
        Class.forName(className).getField("CREATOR").get(null) as Parcelable.Creator<*>
}
