package app.facebook

import ads.AdvertisingIds
import app.measure.MeasurementHelper
import app.video.SourceDependencies
import media.BaseStreamSource
import media.EmptyStreamResult
import media.StreamResult

/**
 * Stream URLs of a Facebook video page: the page's "playable_url_quality_hd" for an HD quality, else
 * its "playable_url" (JSON-escaped in the page).
 */
class FacebookStreamSource(
    measurementHelper: MeasurementHelper,
    presenter: SourceDependencies,
    private val quality: String,
    advertisingIds: AdvertisingIds
) : BaseStreamSource(measurementHelper, presenter, advertisingIds) {
    override fun parseResponse(rawResponse: String?): StreamResult {
        val key = if (quality.startsWith("HD")) "playable_url_quality_hd" else "playable_url"
        val match = Regex("\"$key\":\"([^\"]+)\"").find(rawResponse ?: "") ?: return EmptyStreamResult()
        return StreamResult(match.groupValues[1].replace("\\/", "/"))
    }
}
