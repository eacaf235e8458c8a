package app.videoplayer

/** A message to the video test run on its thread (ExoPlayerTest.onMessage: 1 started, 3 global timeout set). */
class ExoPlayerMessage(private val test: ExoPlayerTest, private val kind: Int) : Runnable {
    override fun run() {
        test.onMessage(kind)
    }
}
