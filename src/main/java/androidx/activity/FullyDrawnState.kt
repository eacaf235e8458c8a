package androidx.activity

/** A fully-drawn reporter's state (TargetRunnable code 3). */
class FullyDrawnState(@JvmField val reportFullyDrawn: Function0<*>) {
    @JvmField
    val lock = Any()
    /** Whether a report is posted. */
    @JvmField
    var reportPosted = false
    /** The reporters still drawing. */
    @JvmField
    var reporterCount = 0
    /** Whether "fully drawn" was reported. */
    @JvmField
    var reportedFullyDrawn = false

    /** Marks the report as made. */
    fun markReported() {
        synchronized(lock) { reportedFullyDrawn = true }
    }
}
