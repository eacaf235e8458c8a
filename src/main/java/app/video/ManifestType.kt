package app.video

/**
 * The manifest kind of a video test item (also imported as e9.VideoManifest and video.ManifestType).
 * UNKNOWN is the fallback for a missing or unrecognised name. Also the stream sources' media.StreamType.
 */
enum class ManifestType {
    UNKNOWN,
    DASH,
    HLS
}
