// PLACEHOLDER (branch cm): drop at merge, the real io.sentry.b2_2 (DI/log helper) is written elsewhere.
package io.sentry

object b2_2 {
    @JvmStatic
    fun h(tag: String, message: String) {
        android.util.Log.d(tag, message)
    }
}
