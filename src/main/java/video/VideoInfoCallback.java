package video;

/** Gets the fetched video information. */
public interface VideoInfoCallback {
    void onVideoInfo(VideoInfoResult result);
}
