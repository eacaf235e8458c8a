package app.videoplayer

import android.os.Handler
import android.os.Looper
import android.os.Message

/** The player thread's handler: 0 start playing, 10 stop, 12 playing changed ("is_playing"). */
class ExoPlayerHandler(private val test: ExoPlayerTest, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            0 -> test.startPlayer(msg.data)
            10 -> test.stopPlayer()
            12 -> test.onPlayingChanged(msg.data.getBoolean("is_playing"))
        }
    }
}
