package app.videoplayer

/** Hands the traffic monitor's byte counter samples to the video test. */
class ExoPlayerTrafficListener(private val test: ExoPlayerTest) {
    fun onTrafficSample(timeMs: Long, rxBytes: Long, txBytes: Long) = test.onTrafficSample(timeMs, rxBytes, txBytes)
}
