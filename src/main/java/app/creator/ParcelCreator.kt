/*
 * Rebuilds location-request objects from SafeParcel-format parcels, choosing the class by the
 * index fixed at construction. Index 2 selects LocationRequestUpdate and any other index selects
 * LocationRequestInternal, for both arrays and single objects. Each read takes an end position
 * from beginHeader and reads field headers until the parcel reaches it. It dispatches on each
 * field id, skips ids it does not know, and then closes with endHeader.
 */
package app.creator

import android.app.PendingIntent
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import app.common.util.SafeParcelUtils
import app.location.request.LocationRequestInternal
import app.location.request.LocationRequestUpdate
import com.google.android.gms.location.LocationRequest

/** The location-request classes' creator: index 2 reads a LocationRequestUpdate, 3 a LocationRequestInternal. */
@Suppress("UNCHECKED_CAST")
class ParcelCreator<T>(private val creatorIndex: Int) : Parcelable.Creator<T> {

    /**
     * The unchecked cast means T must be the class that matches the index, or callers fail on
     * element access.
     */
    override fun newArray(size: Int): Array<T?> = when (creatorIndex) {
        2 -> arrayOfNulls<LocationRequestUpdate?>(size)
        else -> arrayOfNulls<LocationRequestInternal?>(size)
    } as Array<T?>

    override fun createFromParcel(parcel: Parcel): T = when (creatorIndex) {
        2 -> {
            // LocationRequestUpdate writes fields 1 to 4 and 6.
            val header = SafeParcelUtils.beginHeader(parcel)
            // These defaults stand for absent fields: version 0 and null for the binders, intent
            // and tag.
            var version = 0
            var requestCallback: IBinder? = null
            var listenerBinder: IBinder? = null
            var pendingIntent: PendingIntent? = null
            var tag: String? = null
            // beginHeader's result is the position where this object's data ends, so the loop
            // reads exactly this object's fields.
            while (parcel.dataPosition() < header) {
                val field = parcel.readInt()
                // toChar keeps the low 16 bits of the header int, which hold the field id; field 5
                // or any other unlisted id falls to skipUnknownField.
                when (field.toChar()) {
                    '\u0001' -> version = SafeParcelUtils.readIntField(field, parcel)
                    '\u0002' -> requestCallback = SafeParcelUtils.readIBinderField(parcel, field)
                    '\u0003' -> listenerBinder = SafeParcelUtils.readIBinderField(parcel, field)
                    '\u0004' -> pendingIntent = SafeParcelUtils.readParcelableField(
                        parcel,
                        field,
                        PendingIntent.CREATOR
                    ) as PendingIntent?

                    '\u0006' -> tag = SafeParcelUtils.readStringField(parcel, field)
                    else -> SafeParcelUtils.skipUnknownField(field, parcel)
                }
            }
            // Runs only after the loop has stopped at the end position.
            SafeParcelUtils.endHeader(header, parcel)
            LocationRequestUpdate(version, requestCallback, listenerBinder, pendingIntent, tag)
        }

        else -> {
            // LocationRequestInternal writes its request as field 1.
            val header = SafeParcelUtils.beginHeader(parcel)
            var request: LocationRequest? = null
            while (parcel.dataPosition() < header) {
                val field = parcel.readInt()
                when (field.toChar()) {
                    '\u0001' -> request = SafeParcelUtils.readParcelableField(
                        parcel,
                        field,
                        LocationRequest.CREATOR
                    ) as LocationRequest?

                    else -> SafeParcelUtils.skipUnknownField(field, parcel)
                }
            }
            SafeParcelUtils.endHeader(header, parcel)
            // A parcel without field 1 leaves request null, so the !! throws; every other argument
            // is fixed here.
            LocationRequestInternal(request!!, null, false, false, false, false, Long.MAX_VALUE)
        }
    } as T
}
