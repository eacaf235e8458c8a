package androidx.activity

object h_2 {
    /** Joins two strings. */
    @JvmStatic
    fun f(first: String, second: String): String = a2.ErrorThrower.concat(first, second)
}
