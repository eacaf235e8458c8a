/*
 * Fetches a video's JSON metadata over HTTP from the settings' base address followed by the id,
 * and copies its text fields into public fields. The thumbnail address is built from the same base
 * without any request. A failed fetch is not thrown: it is recorded as an error state through
 * setState. The state field is volatile, so a reader on another thread sees the latest value.
 * deliver passes a result on only when a callback is given.
 */
package video;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import org.json.JSONObject;

/**
 * Fetches a video's information (JSON at settings.infoUrl + id) and thumbnail address, keeping the
 * fetch state.
 */
public class VideoInfoFetcher {
    public static class Settings {
        public final String infoUrl;

        public Settings(String infoUrl) {
            this.infoUrl = infoUrl;
        }

        /**
         * True only for a non-empty base address; fetchMetadata and fetchThumbnail do not check it
         * themselves.
         */
        public boolean isAvailable() {
            return infoUrl != null && !infoUrl.isEmpty();
        }
    }

    public final Settings settings;
    public String videoId;
    public long timeoutMillis;
    public volatile String state;
    public String title;
    public String author;
    public String thumbnailUrl;
    public String description;
    public String duration;
    public String viewCount;
    public String likeCount;

    public VideoInfoFetcher(Settings settings, String videoId, long timeoutMillis) {
        this.settings = settings;
        this.videoId = videoId;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Only the state name is kept; the detail is not stored.
     */
    public void setState(String state, Object detail) {
        this.state = state;
    }

    public void fetchMetadata(String id) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(settings.infoUrl + id).openConnection();
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // body as one token. An empty body throws and ends in the error state.
                JSONObject info = new JSONObject(scanner.useDelimiter("\\A").next());
                title = info.optString("title", null);
                author = info.optString("author", null);
                description = info.optString("description", null);
                duration = info.optString("duration", null);
                viewCount = info.optString("viewCount", null);
                likeCount = info.optString("likeCount", null);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            setState("ERROR_GETTING_VIDEO_INFORMATION", e);
        }
    }

    public void fetchThumbnail(String id) {
        thumbnailUrl = settings.infoUrl + id + "/thumbnail";
    }

    public static void deliver(VideoInfoCallback callback, VideoInfoResult result) {
        if (callback != null) callback.onVideoInfo(result);
    }
}
