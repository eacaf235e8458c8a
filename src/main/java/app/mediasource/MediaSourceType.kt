package app.mediasource

/** The media source a resolved stream needs: DASH or HLS (optional ExoPlayer modules) or a plain file. */
enum class MediaSourceType {
    DASH,
    HLS,
    PROGRESSIVE
}
