// Stand-in for the remote-config client's stored config (Firebase is not served).
package storage

import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/** A set of config values with the time they were fetched. */
class ConfigContainer(
    val configs: JSONObject,
    val fetchTime: Date,
    val abtExperiments: JSONArray,
    val personalizationMetadata: JSONObject,
    val templateVersion: Long,
    val rolloutMetadata: JSONArray
) {
    companion object {
        @JvmField
        val DEFAULT_DATE = Date(0L)
    }
}
