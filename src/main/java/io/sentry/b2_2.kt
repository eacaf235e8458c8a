package io.sentry

import android.content.Context
import android.util.Log
import app.di2.ModuleLoader
import registry.ModuleRegistry

/** The app's DI facade (start the container, look components up) and its error and message reporter. */
object b2_2 {
    @JvmStatic
    fun c(context: Context): ModuleLoader {
        ModuleRegistry.instance.context = context.applicationContext ?: context
        return ModuleLoader()
    }

    @JvmStatic
    fun j(clazz: Class<*>): Any = k(clazz, null, null)

    @JvmStatic
    fun k(clazz: Class<*>, qualifier: String?, parameters: Any?): Any =
        ModuleRegistry.instance.get(clazz, qualifier, parameters)

    @JvmStatic
    fun g(throwable: Throwable, tag: String) {
        Log.e(tag, throwable.message, throwable)
        Sentry.captureException(throwable)
    }

    @JvmStatic
    fun h(tag: String, message: String) {
        Log.d(tag, message)
    }
}
