package app.livevideo

/** Tells whether a video URL is a live stream (LiveVideoChecker, app.clip.ClipDetector). */
interface LiveVideoDetector {
    fun isLiveVideo(url: String): Boolean
}
