package app.videoplayer

/**
 * What one video test measured. Times are uptime ms; bufferingMs and stallMs are seconds (the job
 * reports them in ms); durationMs is the stream's length; errors counts player errors.
 */
data class VideoTestResult(
    val startTimeMs: Long,
    val endTimeMs: Long,
    val requestTimeMs: Long,
    val responseTimeMs: Long,
    val bytes: Long,
    val sizeBytes: Long,
    val trafficEvents: String,
    val platform: String,
    val interfaceName: String,
    val resource: String,
    val durationMs: Long,
    val fromCache: Boolean,
    val requestedQuality: String,
    val livestream: Boolean,
    val host: String,
    val ip: String,
    val firstByteMs: Long,
    val lastByteMs: Long,
    val mime: String,
    val width: Int,
    val height: Int,
    val codec: String,
    val frameRate: Float,
    val frameCount: Int,
    val bufferingMs: Double,
    val bufferingRatio: Double,
    val stallMs: Double,
    val stalls: Int,
    val seeks: Int,
    val errors: Int,
    val bufferingUpdatesEvents: Int,
    val screenWidth: Int,
    val dropFrames: Int,
    val screenInfo: String
) {
    val isLive: Boolean get() = livestream
}
