package app.config

/**
 * The video test's configuration: the items one is picked from by weight, the timeouts (ms), where
 * stream URLs come from (sourceType 4 form post, 5 player-data request, 6 remote, else player
 * response), the player's buffers and adaptive settings.
 */
data class VideoConfig(
    val configItems: List<VideoConfigItem> = emptyList(),
    val timeoutMs: Long = 30000,
    val initialTimeoutMs: Long = 10000,
    val bufferingTimeoutMs: Long = 10000,
    val seekingTimeoutMs: Long = 10000,
    val videoInfoTimeoutMs: Long = 10000,
    val globalTimeoutMs: Long = 60000,
    val isRemote: Boolean = false,
    val sourceType: Int = 0,
    val youtubeUrlFormat: String? = null,
    val streamUrl: String = "",
    val extra: InnerTubeConfig? = null,
    val extraValue: String = "",
    val redirectUrl: String = "",
    val streamInfo: String = "",
    val minBufferMs: Int = 2500,
    val maxBufferMs: Int = 50000,
    val bufferForPlaybackMs: Int = 2500,
    val bufferForPlaybackAfterRebufferMs: Int = 5000,
    val adaptiveConfiguration: AdaptiveConfiguration = AdaptiveConfiguration(-2, -2, -2, -2f, -2, -2, 0, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, -2, false, -2f, -2f)
) {
    /** The form ConfigHelper.defaultConfig builds: buffers, timeouts, items, then the stream sources' URLs and regexes. */
    constructor(
        bufferForPlaybackMs: Int, bufferForPlaybackAfterRebufferMs: Int, maxBufferMs: Int, minBufferMs: Int,
        testLengthMs: Long, initialDelayMs: Long, videoInfoTimeoutMs: Long, playerTimeoutMs: Long, stallTimeoutMs: Long,
        items: List<VideoConfigItem>, seekPositionMs: Long, videoInfoUrl: String, useInnerTube: Boolean, retries: Int,
        player: InnerTubeConfig, consentUrl: String, playerResponseRegex: String, consentFormRegex: String,
        buffer: AdaptiveConfiguration, manifestUrl: String
    ) : this(
        items, playerTimeoutMs, videoInfoTimeoutMs, stallTimeoutMs, videoInfoTimeoutMs, videoInfoTimeoutMs, testLengthMs, false,
        if (useInnerTube) 5 else 0, videoInfoUrl, playerResponseRegex, player, consentUrl, consentFormRegex, manifestUrl,
        minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs, buffer
    )
}
