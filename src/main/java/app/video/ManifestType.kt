package app.video

/**
 * The manifest kind of a video test item (also imported as e9.VideoManifest and video.ManifestType).
 * UNKNOWN is the fallback for a missing or unrecognised name.
 */
enum class ManifestType {
    UNKNOWN,
    DASH
}
