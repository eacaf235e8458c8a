package app.connection

import android.os.Handler
import android.os.Looper

/**
 * Debounces connectivity events: the listener is refreshed once no event has come for
 * [settleMillis].
 */
class NetworkEventStabiliser(private val settleMillis: Long = 2000L, looper: Looper = Looper.getMainLooper()) {
    var listener: TriggerSource? = null
    private val handler = Handler(looper)
    private val settled = Runnable { listener?.refresh() }

    fun submit(event: NetworkEvent) {
        handler.removeCallbacks(settled)
        handler.postDelayed(settled, settleMillis)
    }
}
