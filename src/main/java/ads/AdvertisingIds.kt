package ads

import java.net.HttpURLConnection
import java.net.URL

/** The device's advertising ids (a slot type of SdkInitializer's device-info role). */
class AdvertisingIds {
    /** The HTTP status a GET of [url] answers with; -1 for no URL or no answer. */
    fun statusCode(url: String?): Int {
        if (url.isNullOrEmpty()) return -1
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.responseCode
        } catch (e: Exception) {
            -1
        } finally {
            connection?.disconnect()
        }
    }
}
