/*
 * Exposes SharedHelpers.concat as a static call within androidx.activity.
 */
package androidx.activity

object Strings {
    /** Joins two strings. */
    @JvmStatic
    fun concat(first: String, second: String): String = a2.SharedHelpers.concat(first, second)
}
