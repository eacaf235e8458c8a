package common

/** Counts down [remaining] runs (TargetRunnable code 15): completes at zero, fails below it. */
abstract class CountdownTask(@JvmField var remaining: Long) {
    @JvmField
    val lock = Any()
    @JvmField
    var finished = false

    open fun complete() {
        finished = true
    }

    open fun fail(error: Exception) {
        finished = true
    }
}
