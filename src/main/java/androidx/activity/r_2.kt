package androidx.activity

/**
 * A fully-drawn reporter's state (d_2 code 3): f its lock, a whether a report is posted, c the
 * number of reporters still drawing, b whether "fully drawn" was reported, e the report to run.
 */
class r_2(@JvmField val e: Function0<*>) {
    @JvmField
    val f = Any()
    @JvmField
    var a = false
    @JvmField
    var c = 0
    @JvmField
    var b = false

    /** Marks the report as made. */
    fun a() {
        synchronized(f) { b = true }
    }
}
