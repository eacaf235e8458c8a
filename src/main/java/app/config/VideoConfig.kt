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
)
