/*
 * For kind 1, fetches the video's metadata and then its thumbnail; other kinds do nothing.
 */
package network;

import video.VideoInfoFetcher;

/** Fetches (kind 1) a video's metadata and thumbnail. */
public class VideoInfoTask implements Runnable {
    private final int kind;
    private final VideoInfoFetcher fetcher;
    private final String videoId;

    public VideoInfoTask(int kind, VideoInfoFetcher fetcher, String videoId) {
        this.kind = kind;
        this.fetcher = fetcher;
        this.videoId = videoId;
    }

    @Override
    public void run() {
        if (kind == 1) {
            fetcher.fetchMetadata(videoId);
            fetcher.fetchThumbnail(videoId);
        }
    }
}
