package app.measure

/** Merged measurement helper (time source, traffic tagging, config parsing). */
open class MeasurementHelper {
    /** The time now, in epoch milliseconds. */
    open fun getTimeMillis(): Long = System.currentTimeMillis()
}
