package app.video

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit

/**
 * The video jobs' stream-source dependencies (JobDependencies.d, also presenter.SourceDependencies):
 * the HTTP poster the stream sources send their requests through.
 * For the connectivity assistant it holds the task's stored results (SharedJobDataRepository), the
 * config (ConfigRepository, with the recipes) and the DispatchHelper on the result mapper.
 */
open class SourceDependencies {
    private var client: OkHttpClient? = null
    var jobResultRepo: Any? = null
    var configRepo: Any? = null
    var dispatchHelper: Any? = null
    /** What the video job hands the stream sources it makes. */
    var measurementHelper: Any? = app.measure.MeasurementHelper()
    var dependencies: Any? = this
    var advertisingIds: Any? = ads.AdvertisingIds()

    /** Makes the HTTP client on first use. */
    fun prepare() {
        if (client == null) {
            client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()
        }
    }

    /** POSTs [body] with [headers] to [url]; the response body, or null when the post fails. */
    fun post(headers: Map<*, *>, url: String, body: String): String? {
        prepare()
        val type = headers["Content-Type"] as String?
        val request = Request.Builder().url(url).post(RequestBody.create(type?.let { MediaType.parse(it) }, body.toByteArray()))
        for ((name, value) in headers) {
            if (name != "Content-Type" && name != "Content-Length") request.header(name as String, value as String)
        }
        return try {
            client!!.newCall(request.build()).execute().use { response -> if (response.isSuccessful) response.body()?.string() else null }
        } catch (e: java.io.IOException) {
            null
        }
    }
}
