package app.config

import app.video.ManifestType

abstract class VideoTestResources {
    /**
     * The SD and HD items differ only in quality and resource, while probability, routine, manifest
     * and ignoreDeviceScreenResolutionProbability match.
     */
    companion object {
        val sdVideo = VideoConfigItem(
            probability = 50,
            quality = "SD",
            resource = "https://video-cdn.example/video/360_clipped.mp4",
            routine = "cloudfront",
            manifest = ManifestType.UNKNOWN,
            ignoreDeviceScreenResolutionProbability = -1
        )
        val hdVideo = VideoConfigItem(
            probability = 50,
            quality = "HD",
            resource = "https://video-cdn.example/video/720_clipped.mp4",
            routine = "cloudfront",
            manifest = ManifestType.UNKNOWN,
            ignoreDeviceScreenResolutionProbability = -1
        )
    }
}
