package androidx.activity

/** A holder of one pending task (q), run once by d_2 code 1. */
class n_2 {
    @JvmField
    var q: Runnable? = null
}
