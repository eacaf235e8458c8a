package app.videoplayer

import android.os.Bundle
import android.os.Message
import android.os.Messenger

/** The ExoPlayer video test (also measurement.ExoPlayerTest): messages go to the player thread. */
open class ExoPlayerTest : VideoTest() {
    @Transient
    var playerMessenger: Messenger? = null

    /** Sends message [what] with [data] to the player thread; dropped while no player thread runs. */
    fun sendMessage(what: Int, data: Bundle?) {
        val message = Message.obtain(null, what)
        message.data = data
        playerMessenger?.send(message)
    }
}
