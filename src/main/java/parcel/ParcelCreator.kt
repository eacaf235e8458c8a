package parcel

import android.app.PendingIntent
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import cell.CellSignalInfo
import cell.CellType
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward as d_2
import com.google.android.gms.location.LocationRequest
import common.GenericParcelable
import connection.ConnectionInfo
import connection.ConnectionType
import records.SubRecord
import app.common.util.MapUtils
import app.location.request.LocationRequestInternal
import app.location.request.LocationRequestUpdate
import v4.SourceRecord
import v4.TriggerRecord

// Creates one of several parcelable types, chosen by creatorIndex.
class ParcelCreator(private val creatorIndex: Int) : Parcelable.Creator<Any> {

    /**
     * Indices must match those in createFromParcel. Any index outside 0..10 falls through to
     * GenericParcelable in both methods.
     */
    override fun newArray(size: Int): Array<out Any?> {
        return when (creatorIndex) {
            0 -> arrayOfNulls<SourceEnvelope?>(size)
            1 -> arrayOfNulls<CompoundRecord?>(size)
            2 -> arrayOfNulls<LocationRequestUpdate?>(size)
            3 -> arrayOfNulls<LocationRequestInternal?>(size)
            4 -> arrayOfNulls<CalendarConstraints?>(size)
            5 -> arrayOfNulls<d_2?>(size)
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
                // The returned value serves as the end position of this object's block, and fields
                // are read until dataPosition reaches it.
                val header = MapUtils.beginHeader(parcel)
                var inputEvent: SourceRecord? = null
                // enrollmentId stays 0 and inputEvent stays null when their fields are absent.
                var enrollmentId = 0

                while (parcel.dataPosition() < header) {
                    val field = parcel.readInt()
                    // toChar keeps the low 16 bits of the tag as the field id. Unrecognised ids
                    // are skipped instead of failing the whole read.
                    when (field.toChar()) {
                        '\u0001' -> enrollmentId =
                            MapUtils.readIntField(field, parcel)

                        '\u0002' -> inputEvent = MapUtils.readParcelableField(
                            parcel,
                            field,
                            SourceRecord.CREATOR
                        ) as SourceRecord?

                        else -> MapUtils.skipUnknownField(
                            field,
                            parcel
                        )
                    }
                }
                // The same bound is passed back so the block is closed at its recorded end.
                MapUtils.endHeader(
                    header,
                    parcel
                )
                SourceEnvelope(enrollmentId, inputEvent)
            }

            1 -> {
                val header = MapUtils.beginHeader(parcel)
                var webTrigger: SubRecord? = null
                var webSource: TriggerRecord? = null
                // Absent fields leave enrollmentId at 0 and both records null.
                var enrollmentId = 0

                while (parcel.dataPosition() < header) {
                    val field = parcel.readInt()
                    when (field.toChar()) {
                        '\u0001' -> enrollmentId =
                            MapUtils.readIntField(
                                field,
                                parcel
                            )

                        '\u0002' -> webTrigger = MapUtils.readParcelableField(
                            parcel,
                            field,
                            SubRecord.CREATOR
                        ) as SubRecord?

                        '\u0003' -> webSource = MapUtils.readParcelableField(
                            parcel,
                            field,
                            TriggerRecord.CREATOR
                        ) as TriggerRecord?

                        else -> MapUtils.skipUnknownField(
                            field,
                            parcel
                        )
                    }
                }
                MapUtils.endHeader(
                    header,
                    parcel
                )
                CompoundRecord(
                    enrollmentId,
                    webTrigger,
                    webSource
                )
            }

            // Values are read positionally, so the order and types must mirror the writer exactly.
            // Booleans travel as Int, with any nonzero value meaning true.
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

            // A null string throws NullPointerException, and a name that matches no constant makes
            // valueOf throw IllegalArgumentException.
            9 -> CellType.valueOf(parcel.readString()!!)

            3 -> {
                // LocationRequestInternal writes its request as field 1.
                val header = MapUtils.beginHeader(parcel)
                var request: LocationRequest? = null
                while (parcel.dataPosition() < header) {
                    val field = parcel.readInt()
                    when (field.toChar()) {
                        '\u0001' -> request = MapUtils.readParcelableField(
                            parcel,
                            field,
                            LocationRequest.CREATOR
                        ) as LocationRequest?

                        else -> MapUtils.skipUnknownField(field, parcel)
                    }
                }
                MapUtils.endHeader(header, parcel)
                LocationRequestInternal(request!!, null, false, false, false, false, Long.MAX_VALUE)
            }

            2 -> {
                // LocationRequestUpdate writes fields 1 to 4 and 6.
                val header = MapUtils.beginHeader(parcel)
                var version = 0
                var requestCallback: IBinder? = null
                var listenerBinder: IBinder? = null
                var pendingIntent: PendingIntent? = null
                var tag: String? = null
                while (parcel.dataPosition() < header) {
                    val field = parcel.readInt()
                    when (field.toChar()) {
                        '\u0001' -> version = MapUtils.readIntField(field, parcel)
                        '\u0002' -> requestCallback = MapUtils.readIBinderField(parcel, field)
                        '\u0003' -> listenerBinder = MapUtils.readIBinderField(parcel, field)
                        '\u0004' -> pendingIntent = MapUtils.readParcelableField(
                            parcel,
                            field,
                            PendingIntent.CREATOR
                        ) as PendingIntent?

                        '\u0006' -> tag = MapUtils.readStringField(parcel, field)
                        else -> MapUtils.skipUnknownField(field, parcel)
                    }
                }
                MapUtils.endHeader(header, parcel)
                LocationRequestUpdate(version, requestCallback, listenerBinder, pendingIntent, tag)
            }
            // Material's own creator reads start, end, validator and openAt as its writer wrote them.
            4 -> CalendarConstraints.CREATOR.createFromParcel(parcel)

            5 -> d_2.from(parcel.readLong())
            // Month and TimeModel are not public in Material: their own creators read them.
            6 -> materialCreator("com.google.android.material.datepicker.Month").createFromParcel(parcel)

            7 -> materialCreator("com.google.android.material.timepicker.TimeModel").createFromParcel(parcel)
            // Both trailing strings are required, so a null read throws NullPointerException, and
            // an unknown ConnectionType name throws IllegalArgumentException.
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

    private fun materialCreator(className: String): Parcelable.Creator<*> =
        Class.forName(className).getField("CREATOR").get(null) as Parcelable.Creator<*>
}
