/*
 * Static DI and reporting entry point. start stores the context in the shared ModuleRegistry and
 * returns a new ModuleLoader, and get looks components up in that registry. reportError both logs
 * and sends to Sentry.
 */
package io.sentry

import android.content.Context
import android.util.Log
import app.di2.ModuleLoader
import registry.ModuleRegistry

/** The app's DI facade (start the container, look components up) and its error and message reporter. */
object DiContainer {
    @JvmStatic
    fun start(context: Context): ModuleLoader {
        // Falls back to the given context when it has no application context.
        ModuleRegistry.instance.context = context.applicationContext ?: context
        return ModuleLoader()
    }

    @JvmStatic
    fun get(clazz: Class<*>): Any = get(clazz, null, null)

    @JvmStatic
    fun get(clazz: Class<*>, qualifier: String?, parameters: Any?): Any =
        ModuleRegistry.instance.get(clazz, qualifier, parameters)

    /**
     * The throwable goes to Logcat under tag and is also captured by Sentry.
     */
    @JvmStatic
    fun reportError(throwable: Throwable, tag: String) {
        Log.e(tag, throwable.message, throwable)
        Sentry.captureException(throwable)
    }

    @JvmStatic
    fun logDebug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
