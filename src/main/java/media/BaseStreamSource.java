package media;

import ads.AdvertisingIds;
import android.text.TextUtils;
import app.measure.MeasurementHelper;
import app.video.SourceDependencies;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Base of the stream sources (also the video test's VideoStreamSource): resolve(url, format) asks
 * the page that format names for the video's player data and parses the stream URLs out of it.
 */
public abstract class BaseStreamSource {

    public final MeasurementHelper measurementHelper;
    public final SourceDependencies presenter;
    public final AdvertisingIds advertisingIds;

    public BaseStreamSource(MeasurementHelper measurementHelper, SourceDependencies presenter, AdvertisingIds advertisingIds) {
        this.measurementHelper = measurementHelper;
        this.presenter = presenter;
        this.advertisingIds = advertisingIds;
    }

    /** The streams of the video {@code url} (its id), from the page {@code format} with %s for it. */
    public StreamResult resolve(String url, String format) {
        return fetch(url, format);
    }

    /** Posts the video id to the page that {@code pageFormat} names and parses the answer. */
    public StreamResult fetch(String videoId, String pageFormat) {
        if (TextUtils.isEmpty(videoId) || !measurementHelper.isNetworkConnected()) {
            return parseResponse("");
        }
        String body;
        try {
            body = "video_id=" + URLEncoder.encode(videoId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            body = "video_id=" + videoId;
        }
        return parseResponse(postForm(body, String.format(pageFormat, videoId)));
    }

    /** Form-posts {@code body} to the URL {@code pageUrl}; null when the post fails. */
    public String postForm(String body, String pageUrl) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return presenter.post(headers, pageUrl, body);
    }

    public abstract StreamResult parseResponse(String rawResponse);
}
