package app.sdk

import android.location.Location

/** Location and text helpers of the server-response job. */
object AndroidUtils {
    /** Latitude within ±90 and longitude within ±180 degrees. */
    @JvmStatic
    fun isValidLocation(location: Location): Boolean =
        location.latitude in -90.0..90.0 && location.longitude in -180.0..180.0

    /** The non-blank parts joined by "/" (a server name and its address). */
    @JvmStatic
    fun joinStrings(parts: Array<String?>): String = parts.filterNot { it.isNullOrBlank() }.distinct().joinToString("/")
}
