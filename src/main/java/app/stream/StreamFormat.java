package app.stream;

/**
 * Stream formats a source can pick, each keyed by its itag in the parsed stream map ("hls" and
 * "dash" key the live and adaptive manifest URLs).
 */
public enum StreamFormat {
    HD720_AUDIOVIDEO_MP4("22"),
    LIVE("hls"),
    ADAPTIVE("dash"),
    SD360_AUDIOVIDEO_MP4("18"),
    HD720_VIDEO_MP4("136"),
    HD1080_VIDEO_MP4("137"),
    HD1440_VIDEO_MP4("264"),
    HD4K_VIDEO_WEBM("313"),
    HD8K_VIDEO_WEBM("272"),
    SD240_VIDEO_MP4("133"),
    SD360_VIDEO_MP4("134"),
    SD144_VIDEO_MP4("160"),
    SD480_VIDEO_MP4("135"),
    AUDIO_MP4("140");

    private final String itag;

    StreamFormat(String itag) {
        this.itag = itag;
    }

    public String getItag() {
        return itag;
    }
}
