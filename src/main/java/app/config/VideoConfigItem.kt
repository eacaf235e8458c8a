/*
 * Immutable value describing one video config entry, including its probability and manifest type.
 */
package app.config

import app.video.ManifestType

data class VideoConfigItem(
    val probability: Int,
    val quality: String,
    val resource: String,
    val routine: String,
    val manifest: ManifestType,
    val ignoreDeviceScreenResolutionProbability: Int
)
