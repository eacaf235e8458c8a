package app.icmp

import android.os.Handler
import android.os.HandlerThread
import app.measure.MeasurementHelper

/** The thread whose handler times the ICMP job's ping and traceroute out. Started once. */
object PingThread {
    @JvmStatic var handler: Handler? = null

    @JvmStatic
    @Synchronized
    fun start(helper: MeasurementHelper) {
        if (handler != null) return
        val thread = HandlerThread("PingThread")
        thread.start()
        handler = Handler(thread.looper)
    }
}
