package androidx.activity

import app.traffic.TrafficStatsMonitor
import measurement.AppMeasurementService

/**
 * A merged runnable: the case number chosen at construction picks what run() does with the target.
 * Case 14: the measurement service's triggers are available; case 23 runs a TrafficStatsMonitor's
 * sampling loop.
 */
class k_2(private val target: Any, private val case: Int) : Runnable {
    override fun run() {
        when (case) {
            14 -> (target as AppMeasurementService).onTriggersAvailable()
            23 -> (target as TrafficStatsMonitor).run()
            else -> throw IllegalArgumentException("k_2 case $case")
        }
    }
}
