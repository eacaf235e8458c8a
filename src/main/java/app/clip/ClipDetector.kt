package app.clip

import app.livevideo.LiveVideoDetector

/**
 * The live check of the platforms whose URL tells it (1 = YouTube, 0 = Twitch): a YouTube live URL
 * has "/live" in its path; a Twitch channel URL (no "/videos/" or "/clip" in it) is a live stream.
 */
class ClipDetector(private val platform: Int) : LiveVideoDetector {
    override fun isLiveVideo(url: String): Boolean =
        if (platform == 1) url.contains("/live") else !url.contains("/videos/") && !url.contains("/clip")
}
