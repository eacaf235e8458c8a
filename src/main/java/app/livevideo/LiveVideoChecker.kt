/*
 * Decides in two stages whether a url serves a live video. First, a header probe through
 * ConnectionDetailsFetcher.openConnection must return application/dash+xml and a non-redirect
 * status; otherwise the answer is false and nothing is downloaded. Otherwise the checker sets
 * LiveCheckCallback as the HttpDownloader's listener and downloads the url with empty headers and
 * a retry count of 0. It then waits on the shared latch, clears the listener and returns whatever
 * the callback left in the flag.
 */
package app.livevideo

import app.connection.Downloader
import app.connection.HttpResponse
import app.connection.ConnectionDetailsFetcher
import app.measure.MeasurementHelper
import app.network.HttpDownloader
import java.net.HttpURLConnection
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

internal class LiveVideoChecker(
    private val downloader: Downloader,
    private val connectionDetailsFetcher: ConnectionDetailsFetcher,
) : LiveVideoDetector {
    override fun isLiveVideo(url: String): Boolean {
        var response: HttpResponse
        val handler = connectionDetailsFetcher.measurementHelper as MeasurementHelper

        var connection: HttpURLConnection? = null
        try {
            response = try {
                handler.tagThreadStats(Thread.currentThread())
                connection = ConnectionDetailsFetcher.openConnection(url)
                HttpResponse(connection.responseCode, connection.headerFields)
            } catch (e: Exception) {
                // Any failure while opening gives a null status and null headers, so the
                // content-type lookup below falls back to "Unknown" and the method returns false.
                HttpResponse(null, null)
            }
        } finally {
            connection?.disconnect()
            handler.untagThreadStats(Thread.currentThread())
        }

        // Only a response with content type application/dash+xml is checked further.
        val contentType = response.headers?.get("content-type")?.get(0) ?: "Unknown"
        if (contentType != "application/dash+xml") {
            "Facebook live video wrong response content type: $contentType"
            return false
        }

        // Redirect responses are not treated as live.
        val responseCode = response.statusCode
        if (responseCode != null) {
            // Covers status codes 302, 301 and 303.
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                return false
            }
        }
        // Starts true, so only the callback can turn the answer false.
        val isLive = Ref.BooleanRef().apply { element = true }

        val latch = CountDownLatch(1)
        val liveCheckCallback = LiveCheckCallback(this, isLive, latch)
        (downloader as HttpDownloader).listener = liveCheckCallback
        try {
            downloader.download(url, HashMap(),0)
        } catch (e: Exception) {
        }
        // Waits at most 2000 ms; if no result arrives by then, the flag is still true.
        latch.await(2000, TimeUnit.MILLISECONDS)
        downloader.listener =null
        return isLive.element
    }
}
