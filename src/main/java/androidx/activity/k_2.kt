package androidx.activity

import app.traffic.TrafficStatsMonitor

/**
 * A merged runnable: the case number chosen at construction picks what run() does with the target.
 * Case 23 runs a TrafficStatsMonitor's sampling loop.
 */
class k_2(private val target: Any, private val case: Int) : Runnable {
    override fun run() {
        when (case) {
            23 -> (target as TrafficStatsMonitor).run()
        }
    }
}
