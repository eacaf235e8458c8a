/*
 * Fetches stream data by posting a JSON client context to a configured endpoint, with the API key
 * and video id in the query string. The raw response then goes to the inherited parseResponse. The
 * URL, key, user agent, client name and version all come from InnerTubeConfig.
 */
package app.stream;

import android.net.Uri;
import android.text.TextUtils;

import app.config.InnerTubeConfig;
import app.location.request.VideoMeasurementResultMapper;
import app.measure.MeasurementHelper;

import media.StreamResult;
import app.video.ManifestType;

import ads.AdvertisingIds;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.video.SourceDependencies;

public final class InnerTubeStreamSource extends StreamSource {

    public final InnerTubeConfig config;


    public InnerTubeStreamSource(MeasurementHelper toolbox, SourceDependencies http, String qualityLabel, ManifestType type, VideoMeasurementResultMapper parser, InnerTubeConfig config, AdvertisingIds ad) {
        super(toolbox, http, qualityLabel, type, parser, ad);
        this.config = config;
    }

    @Override
    public final StreamResult fetch(String videoId, String pageFormat) {
        String response;

        // An empty video id or no network sends nothing, and the empty string then yields an empty
        // result in parseResponse.
        if (!TextUtils.isEmpty(videoId) && this.measurementHelper.isNetworkConnected()) {

            // With key k and id abc, this gives the configured url plus ?key=k&video_id=abc, and
            // Uri.Builder encodes both values.
            Uri link = Uri.parse(config.getUrl())
                    .buildUpon()
                    .appendQueryParameter("key", config.getKey())
                    .appendQueryParameter("video_id", videoId)
                    .build();

            HashMap headers = new HashMap();
            headers.put("User-Agent", config.getUserAgent());
            headers.put("Content-Type", "application/json; charset=utf-8");

            SourceDependencies http = this.presenter;
            http.prepare();

            String name = this.config.getClientName();
            String version = this.config.getClientVersion();
            // "{}" is the body that gets sent if building the JSON object throws.
            String body = "{}";
            try {

                JSONObject client = new JSONObject();
                client.put("clientName", name);
                client.put("clientVersion", version);

                JSONObject context = new JSONObject();
                context.put("client", client);

                JSONObject output = new JSONObject();
                output.put("context", context);
                // The body takes the shape
                // {"context":{"client":{"clientName":name,"clientVersion":version}}}.
                body = output.toString();
            } catch (JSONException ignored) {
            }

            response = http.post(headers, link.toString(), body);
        } else {
            response = "";
        }

        return parseResponse(response);
    }


}
