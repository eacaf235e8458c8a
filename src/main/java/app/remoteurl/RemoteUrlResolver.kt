package app.remoteurl

import ads.AdvertisingIds
import app.config.ApiSecret
import app.jobs.JobIdFactory
import app.livevideo.LiveVideoDetector
import app.measure.MeasurementHelper
import app.video.SourceDependencies
import media.StreamResult
import org.json.JSONObject

/**
 * Resolves a stream URL remotely (video config sourceType 6, or Facebook/Twitch adaptive and live
 * items): the test's identity and the page URL are posted as JSON to the app's API endpoint, whose
 * answer names the stream ("url"). Without API credentials or an answer there is nothing (null).
 */
class RemoteUrlResolver(
    private val measurementHelper: MeasurementHelper,
    private val presenter: SourceDependencies,
    private val remoteUrlResponseMapper: JobIdFactory,
    private val identity: TestIdentity,
    private val streamInfo: String,
    private val liveVideoDetector: LiveVideoDetector?,
    private val apiSecret: ApiSecret?,
    private val advertisingIds: AdvertisingIds
) {
    fun resolve(url: String, format: String): StreamResult? {
        val endpoint = apiSecret?.apiEndpoint
        if (endpoint.isNullOrEmpty() || !measurementHelper.isNetworkConnected()) return null
        val pageUrl = String.format(format, url)
        val request = JSONObject().put("platform", identity.platform.name).put("quality", identity.quality)
            .put("url", pageUrl).put("stream_info", streamInfo).put("live", liveVideoDetector?.isLiveVideo(pageUrl) ?: false)
        val answer = presenter.post(mapOf("Content-Type" to "application/json", "X-Api-Key" to apiSecret.tutelaApiKey), endpoint, request.toString())
            ?: return null
        val streamUrl = try { JSONObject(answer).optString("url") } catch (e: org.json.JSONException) { "" }
        return if (streamUrl.isEmpty()) null else StreamResult(streamUrl)
    }
}
