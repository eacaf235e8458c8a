package mapping

import model.RocketConfig
import org.json.JSONException
import org.json.JSONObject

/** Maps remote-config values to the app's config models. */
class FirebaseConfigMapper {
    /**
     * "rocket_speed_config", a JSON object as RemoteConfigRepository writes its default; what it
     * lacks is off (or 0), and a value that is no JSON object is an empty one.
     */
    fun toRocketConfig(json: String): RocketConfig {
        val config = try {
            JSONObject(json)
        } catch (e: JSONException) {
            JSONObject()
        }
        return RocketConfig(
            config.optBoolean("enabled"),
            config.optLong("minimum_download_kb"),
            config.optLong("minimum_upload_kb"),
            config.optLong("maximum_latency_ms")
        )
    }
}
