package app.utils

/** Precondition checks. */
object MapUtils {
    @JvmStatic
    fun checkState(expression: Boolean) {
        check(expression)
    }
}
