// Stand-in for the remote-config client's fetcher (Firebase is not served): it GETs a JSON object of
// config values from the address in the remote_config_url setting (this machine), or from the
// system property remote.config.url where one is set.
package storage

import android.content.Context
import android.content.SharedPreferences
import meteor.test.and.grade.internet.connection.speed.R
import org.json.JSONArray
import org.json.JSONObject
import taskutil.ResultTask
import taskutil.TaskUtils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class FetchHandler(context: Context, val fetchedCache: ConfigCache) {
    val metadata = Metadata(context.getSharedPreferences("frc_settings", Context.MODE_PRIVATE))
    val customHeaders: Map<String, String> = HashMap()
    val executor: Executor = Executors.newSingleThreadExecutor()
    private val url: String = System.getProperty("remote.config.url") ?: context.getString(R.string.remote_config_url)

    class Metadata(val prefs: SharedPreferences)

    /** Fetches unless the last fetch is younger than [minimumFetchIntervalSeconds]; gives the fetched container. */
    fun fetch(minimumFetchIntervalSeconds: Long, headers: Map<String, String>): ResultTask {
        val last = metadata.prefs.getLong("last_fetch_time", -1L)
        val cached = fetchedCache.container
        if (cached != null && last >= 0 && System.currentTimeMillis() - last < minimumFetchIntervalSeconds * 1000) {
            return TaskUtils.forResult(cached)
        }
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = (metadata.prefs.getLong("fetch_timeout_in_seconds", 60L) * 1000).toInt()
            headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            val code = connection.responseCode
            if (code != 200) throw IOException("Fetch failed with HTTP $code")
            val body = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            val container = ConfigContainer(JSONObject(body), Date(), JSONArray(), JSONObject(), 0L, JSONArray())
            fetchedCache.put(container)
            metadata.prefs.edit().putLong("last_fetch_time", System.currentTimeMillis()).apply()
            TaskUtils.forResult(container)
        } catch (e: Exception) {
            TaskUtils.forException(e)
        }
    }

    companion object {
        const val DEFAULT_MINIMUM_FETCH_INTERVAL = 43200L
    }
}
