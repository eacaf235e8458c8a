package app.connection

import java.net.HttpURLConnection
import java.net.URL

/**
 * Holds the target a sender reports its completion to (UdpSendJob reads it as a SendConfig); for
 * the live-video check the target is the MeasurementHelper that tags its traffic.
 */
open class ConnectionDetailsFetcher(var target: Any?) {
    val measurementHelper: Any?
        get() = target

    companion object {
        /** Opens and connects a GET to [url] (15 s timeouts, redirects not followed). */
        @JvmStatic
        fun openConnection(url: String): HttpURLConnection {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.connect()
            return connection
        }
    }
}
