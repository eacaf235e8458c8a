package app.context

import android.content.Context

/** The application context, set by the jobs before their tests run. */
object ContextHolder {
    @JvmStatic
    var context: Context? = null
}
