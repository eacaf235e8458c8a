/*
 * Sends the base form post, then scans its response with the regex held in the params helper. It
 * rebuilds the captured name/value pairs as a URL-encoded form body and posts that body to its own
 * url. The second response replaces the first. When nothing matches, the first response is
 * returned unchanged.
 */
package app.stream;

import app.location.request.VideoMeasurementResultMapper;
import app.measure.MeasurementHelper;

import app.video.ManifestType;

import ads.AdvertisingIds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.video.SourceDependencies;

public final class FormPostStreamSource extends StreamSource
{

    public final MeasurementHelper params;
    public final String url;


    public FormPostStreamSource(MeasurementHelper toolbox, SourceDependencies http, String qualityLabel, ManifestType type, VideoMeasurementResultMapper parser, MeasurementHelper params, String url, AdvertisingIds ad) {
        super(toolbox, http, qualityLabel, type, parser, ad);
        this.params = params;
        this.url = url;
    }



    @Override
    public final String postForm(String formBody, String pageUrl)
    {

        // The base class sends the first post, and its response is what the regex reads.
        String response = super.postForm(formBody, pageUrl);
        MeasurementHelper holder = this.params;
        // holder.second gets a fresh map on every call, so pairs from an earlier response never
        // carry over. holder.first must already hold a Pattern whose groups 1 and 2 are name and
        // value.
        holder.second = new HashMap<>();
        if (response != null) {
            // Collects every name/value group pair found in the response
            Matcher matcher = ((Pattern) holder.first).matcher(response);
            while (matcher.find()) {
                ((Map) holder.second).put(matcher.group(1), matcher.group(2));
            }
        }

        if (!((Map) holder.second).isEmpty()) {
            Map params = (Map) holder.second;
            StringBuilder body = new StringBuilder();

            try {

                // HashMap iteration order is not fixed, so the order of fields in the body can
                // vary from call to call.
                Iterator iterator = params.entrySet().iterator();

                while(iterator.hasNext()) {

                    Map.Entry e = (Map.Entry)iterator.next();
                    if (body.length() > 0) {
                        body.append("&");
                    }

                    // Only values are URL-encoded and keys go in as captured, so the pair {a = "x
                    // y"} becomes a=x+y.
                    body.append((String)e.getKey()).append("=").append(URLEncoder.encode((String)e.getValue(), "UTF-8"));
                }
            } catch (UnsupportedEncodingException ignored) {
            }

            int contentLength = 0;

            try {
                // Content-Length counts UTF-8 bytes rather than characters, so non-ASCII values
                // are measured correctly.
                contentLength = body.toString().getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException ignored) {
            }

            HashMap headers = new HashMap();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36");
            headers.put("charset", "UTF-8");
            headers.put("Content-Length", Integer.toString(contentLength));
            SourceDependencies http = this.presenter;
            // prepare runs before post, the same order InnerTubeStreamSource uses.
            http.prepare();
            response = http.post(headers, this.url, body.toString());
        }

        return response;
    }
}
