package app.config

import app.video.ManifestType

abstract class VideoTestResources {
    /**
     * The SD and HD items differ only in quality and resource, while tolerance, routine, manifest
     * and connectionMetadataType match.
     */
    companion object {
        val sdVideo = VideoConfigItem(
            tolerance = 50,
            quality = "SD",
            resource = "https://video-cdn.example/video/360_clipped.mp4",
            routine = "cloudfront",
            manifest = ManifestType.UNKNOWN,
            connectionMetadataType = -1
        )
        val hdVideo = VideoConfigItem(
            tolerance = 50,
            quality = "HD",
            resource = "https://video-cdn.example/video/720_clipped.mp4",
            routine = "cloudfront",
            manifest = ManifestType.UNKNOWN,
            connectionMetadataType = -1
        )
    }
}
