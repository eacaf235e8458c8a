package common

import android.content.Context

object Contexts {
    /** The application context of [context]. */
    @JvmStatic
    fun appContext(context: Context): Context = context.applicationContext
}
