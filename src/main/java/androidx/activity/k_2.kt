package androidx.activity

import measurement.AppMeasurementService

/** A Runnable whose work is picked by [case] (14: the measurement service's triggers are available). */
class k_2(private val target: Any, private val case: Int) : Runnable {
    override fun run() {
        when (case) {
            14 -> (target as AppMeasurementService).onTriggersAvailable()
            else -> throw IllegalArgumentException("k_2 case $case")
        }
    }
}
