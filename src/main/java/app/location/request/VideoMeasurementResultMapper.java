package app.location.request;

import android.net.Uri;
import android.text.TextUtils;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a stream map into itag -> URL. A JSON player response gives streamingData's formats and
 * adaptiveFormats, with dashManifestUrl under "dash" and hlsManifestUrl under "hls"; other text is
 * read as comma-separated URL-encoded entries "itag=..&url=..". Null, empty or unreadable text
 * gives an empty map.
 */
public class VideoMeasurementResultMapper {

    public HashMap parseStreamMap(String streamMap) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(streamMap)) {
            return map;
        }
        if (streamMap.trim().startsWith("{")) {
            try {
                JSONObject data = new JSONObject(streamMap).optJSONObject("streamingData");
                if (data != null) {
                    putFormats(map, data.optJSONArray("formats"));
                    putFormats(map, data.optJSONArray("adaptiveFormats"));
                    if (data.has("dashManifestUrl")) map.put("dash", data.getString("dashManifestUrl"));
                    if (data.has("hlsManifestUrl")) map.put("hls", data.getString("hlsManifestUrl"));
                }
            } catch (JSONException ignored) {
            }
            return map;
        }
        for (String entry : streamMap.split(",")) {
            Uri fields = Uri.parse("?" + entry);
            String itag = fields.getQueryParameter("itag");
            String url = fields.getQueryParameter("url");
            if (itag != null && url != null) {
                map.put(itag, url);
            }
        }
        return map;
    }

    private static void putFormats(HashMap<String, String> map, JSONArray formats) throws JSONException {
        if (formats == null) return;
        for (int i = 0; i < formats.length(); i++) {
            JSONObject format = formats.getJSONObject(i);
            if (format.has("itag") && format.has("url")) {
                map.put(String.valueOf(format.get("itag")), format.getString("url"));
            }
        }
    }
}
