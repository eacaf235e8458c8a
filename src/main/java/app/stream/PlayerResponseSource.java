/*
 * Reads a response written as a URL query string, takes its player_response parameter and extracts
 * streams from that value. An empty response gives an empty result.
 */
package app.stream;

import android.net.Uri;
import android.text.TextUtils;

import app.location.request.VideoMeasurementResultMapper;
import app.measure.MeasurementHelper;

import media.EmptyStreamResult;
import media.StreamResult;
import app.video.ManifestType;

import ads.AdvertisingIds;

import app.video.SourceDependencies;

public final class PlayerResponseSource extends StreamSource {

    public PlayerResponseSource(MeasurementHelper toolbox, SourceDependencies http, String qualityLabel, ManifestType type, VideoMeasurementResultMapper parser, AdvertisingIds ad) {
        super(toolbox,http,qualityLabel,type,parser,ad);
    }

    @Override
    public final StreamResult parseResponse(String rawResponse) {
        StreamResult result;

        if (TextUtils.isEmpty(rawResponse)) {
            result = new EmptyStreamResult();
        } else {
            // The "?" prefix makes Uri treat the whole body as a query, so a=1&player_response=X
            // yields X, decoded. If the parameter is absent, null goes to extractStreams.
            Uri uri = Uri.parse("?" + rawResponse);
            rawResponse = uri.getQueryParameter("player_response");
            result = this.extractStreams(rawResponse);
        }

        return result;
    }
}
