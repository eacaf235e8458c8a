package app.network

import app.connection.ByteResult
import app.connection.ConnectionErrorType
import app.connection.ConnectionEventListener
import app.connection.Downloader
import app.connection.ErrorResult
import app.measure.MeasurementHelper
import app.util.DebugLogger
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.HashMap
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException

internal class HttpDownloader(
    private val trafficStatTagger: MeasurementHelper,
) : Downloader {
   /**
    * download reports every outcome, success included, through onResult; with no listener set,
    * results are dropped.
    */
   var listener : ConnectionEventListener? = null
    companion object {
        /**
         * Opens a GET connection to the given url.
         * @param link    url to connect to
         * @param headers request headers set on the connection
         * @return the connected HttpURLConnection
         */
        @JvmStatic
        fun openConnection(
            link: String,
            headers: HashMap<String, String>,
        ): HttpURLConnection {
            val connection: HttpURLConnection
            val url = URL(link)
            // Case-sensitive check; an "HTTPS" link takes the other branch, which still works
            // since HttpsURLConnection extends HttpURLConnection.
            if (link.startsWith("https")) {
                connection = url.openConnection() as HttpsURLConnection
            } else {
                connection = url.openConnection() as HttpURLConnection
            }
            connection.requestMethod = "GET"
            connection.connectTimeout = 60000 // 60 sec
            connection.readTimeout = 60000 // 60 sec

            // Loops through the headers inside an HttpURLConnection and sets all properties.
            for ((key, value) in headers) {
                connection.setRequestProperty(key, value)
            }

            // Now that the headers have been set, the actual connection can be made.
            connection.connect()

            return connection
        }
    }
    fun download(url: String, headers: HashMap<String, String>,retry:Int) {
    var connection: HttpURLConnection? = null
    try {
        // Tag this thread's network traffic
        trafficStatTagger.tagThreadStats(Thread.currentThread())

        // Try to make the primary connection.
        val primaryConnection = openConnection(url, headers)
        connection = primaryConnection
        // For a status of 400 or more, reading connection.inputStream throws
        // (FileNotFoundException for 404), so handleError reports an ErrorResult.
        val primaryStatus = primaryConnection.responseCode
        // A 304 is reported as TIMEOUT_ERROR without reading a body.
        if (primaryStatus == HttpURLConnection.HTTP_NOT_MODIFIED) {
            primaryConnection.disconnect()
            listener?.onResult(ConnectionErrorType.TIMEOUT_ERROR)
        } else {
            val buffer = readResponse(primaryConnection)
            DebugLogger.log()
            listener?.onResult(ByteResult(buffer.toByteArray()))         // Return the buffer as a byte array
        }

    } catch (e: Exception) {
         // A failed connection is let go before any retry opens the next.
         connection?.disconnect()
         handleError(e,url, headers,retry)
    }
    finally {
        trafficStatTagger.untagThreadStats(Thread.currentThread())

    }

    }

    private fun handleError(e: Exception, url: String, headers: HashMap<String, String>, retry: Int) {
        if (e is SocketException || e is SocketTimeoutException || e is SSLException || e is ConnectException) {
            // Starting from 0 allows four attempts before UNKNOWN_ERROR.
            if (retry >= 3) listener?.onResult(ConnectionErrorType.UNKNOWN_ERROR)
        else {
                download(url, headers,retry + 1)
            }
        } else if (e is UnknownHostException || e is NoRouteToHostException) {
            // Host lookup and routing failures are reported at once, without retry.
            listener?.onResult(ConnectionErrorType.UNKNOWN_ERROR)
        } else {
            listener?.onResult(ErrorResult(2,null,e))
        }
    }

    fun readResponse(connection: HttpURLConnection): ByteArrayOutputStream {
        val output = ByteArrayOutputStream()

        BufferedInputStream(connection.inputStream).use { `in` ->
            `in`.available()
            val data = ByteArray(1024)
            var read: Int
            do {
                read = `in`.read(data)
                if (read > 0) {
                    output.write(data, 0, read)
                }
                // Called after every read, including the final end-of-stream read; e.g. reads of
                // 1024, 1024 and 452 bytes report 1024, 2048, 2500, then 2500 again.
                listener?.onProgress(output.size()) // report bytes read so far
            } while (read != -1)


        }
        connection.disconnect()
        return output
    }
}
