package app.sdk

import android.location.Location
import org.json.JSONArray

/** Location, text and JSON helpers of the measurement jobs (also imported as app.common.AndroidUtils). */
object AndroidUtils {
    /** Latitude within ±90 and longitude within ±180 degrees. */
    @JvmStatic
    fun isValidLocation(location: Location): Boolean =
        location.latitude in -90.0..90.0 && location.longitude in -180.0..180.0

    /** The non-blank parts joined by "/" (a server name and its address). */
    @JvmStatic
    fun joinStrings(parts: Array<String?>): String = parts.filterNot { it.isNullOrBlank() }.distinct().joinToString("/")

    /** The list as a JSON array text. */
    @JvmStatic
    fun listToJson(list: List<*>): String = JSONArray(list).toString()
}
