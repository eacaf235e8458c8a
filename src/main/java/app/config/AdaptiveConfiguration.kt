package app.config

import java.io.Serializable

/**
 * ExoPlayer adaptive-track and live-playback settings of the video test. The order of the
 * parameters is the positional order ConfigJsonMapper.parseAdaptiveConfig uses.
 */
data class AdaptiveConfiguration(
    val minDurationForQualityIncrease: Int,
    val maxDurationForQualityDecrease: Int,
    val minDurationToRetainAfterDiscard: Int,
    val bandwidthFraction: Float,
    val initialBitrateEstimate: Long,
    val slidingWindowMaxWeight: Int,
    val bandwidthOverride: Int,
    val initialBitrateEstimateWifi: Long,
    val initialBitrateEstimate2g: Long,
    val initialBitrateEstimate3g: Long,
    val initialBitrateEstimateLte: Long,
    val initialBitrateEstimate5g: Long,
    val initialBitrateEstimate5gNsa: Long,
    val initialBitrateEstimate5gSa: Long,
    val initialBitrateEstimate5gMmwave: Long,
    val liveTargetOffsetMs: Long,
    val liveMinOffsetMs: Long,
    val liveMaxOffsetMs: Long,
    val ignoreDeviceScreenResolution: Boolean,
    val liveMinPlaybackSpeed: Float,
    val liveMaxPlaybackSpeed: Float
) : Serializable
