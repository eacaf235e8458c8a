package app.testconfig

import app.video.ManifestType
import java.io.Serializable

/** The settings of one video test run: the picked item and the video config's timeouts and source. */
data class VideoTestConfig(
    val probability: Int,
    val routine: String,
    val resource: String,
    val quality: String,
    val timeoutMs: Long,
    val initialTimeoutMs: Long,
    val bufferingTimeoutMs: Long,
    val seekingTimeoutMs: Long,
    val videoInfoTimeoutMs: Long,
    val globalTimeoutMs: Long,
    val isRemote: Boolean,
    val sourceType: Int,
    val manifest: ManifestType,
    val ignoreDeviceScreenResolutionProbability: Int
) : Serializable
