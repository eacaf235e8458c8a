package app.receivers

import android.net.TrafficStats
import android.os.Process

/** Reads the app's received and sent byte counters (TrafficStats of its uid). */
class TrafficStatsSampler(val intervalTenths: Int) {
    fun rxBytes(): Long = TrafficStats.getUidRxBytes(Process.myUid())

    fun txBytes(): Long = TrafficStats.getUidTxBytes(Process.myUid())
}
