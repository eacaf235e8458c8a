package app.util

import android.content.Context

/** The application context, set by the ICMP job before its test runs. */
object AppContextHolder {
    @JvmStatic
    var context: Context? = null
}
