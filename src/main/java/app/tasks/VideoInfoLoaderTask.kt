package app.tasks

import android.os.AsyncTask
import app.videoplayer.ExoPlayerAppsLoaderListener
import java.net.HttpURLConnection
import java.net.URL

/**
 * Loads the video resource's info (HTTP status, content type and length of a HEAD request to the
 * URL) off the main thread and hands it to the listener.
 */
@Suppress("DEPRECATION")
class VideoInfoLoaderTask(private val listener: ExoPlayerAppsLoaderListener) : AsyncTask<String, Void, Map<String, Any?>>() {
    override fun doInBackground(vararg urls: String): Map<String, Any?> {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(urls[0]).openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            mapOf("STATUS" to connection.responseCode, "CONTENT_TYPE" to connection.contentType, "CONTENT_LENGTH" to connection.contentLengthLong)
        } catch (e: Exception) {
            mapOf("ERROR" to e.toString())
        } finally {
            connection?.disconnect()
        }
    }

    override fun onPostExecute(result: Map<String, Any?>) {
        listener.onVideoInfo(result)
    }
}
