package app.video

/**
 * The manifest kind of a video test item. UNKNOWN is the fallback for a missing or unrecognised
 * name.
 */
enum class ManifestType {
    UNKNOWN,
    DASH,
    HLS
}
