package app.videoplayer

import app.events.Event

/** Hands the video info loader's answer (status, content type and length of the resource) to the test as VIDEO_INFO. */
class ExoPlayerAppsLoaderListener(private val test: ExoPlayerTest) {
    fun onVideoInfo(info: Map<String, Any?>) {
        test.addEvent("VIDEO_INFO", info.map { Event(it.value, it.key) })
    }
}
