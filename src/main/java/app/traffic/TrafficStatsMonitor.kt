package app.traffic

import android.os.SystemClock
import app.receivers.TrafficStatsSampler
import app.videoplayer.ExoPlayerTrafficListener
import java.util.concurrent.ThreadFactory

/**
 * Samples the app's byte counters on its own thread (trafficThread, started through
 * androidx.activity.RefreshRunnable case 23) every sampler interval (tenths of a second) and hands each
 * sample to the listener, until the thread is interrupted.
 */
class TrafficStatsMonitor(
    private val sampler: TrafficStatsSampler,
    private val listener: ExoPlayerTrafficListener,
    val threadFactory: ThreadFactory
) {
    var trafficThread: Thread? = null

    fun run() {
        try {
            while (!Thread.currentThread().isInterrupted) {
                listener.onTrafficSample(SystemClock.uptimeMillis(), sampler.rxBytes(), sampler.txBytes())
                Thread.sleep(sampler.intervalTenths * 100L)
            }
        } catch (e: InterruptedException) {
            // stopped
        }
    }

    fun stop() {
        trafficThread?.interrupt()
    }
}
