package app.util

import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat

/** The corner treatment of app.clip (a corner drawn in its own frame), and Android helpers. */
abstract class AndroidUtils {
    abstract fun buildCornerPath(interpolation: Float, size: Float, path: app.clip.ShapePath)

    companion object {
    /** The view model's coroutine scope (lifecycle's viewModelScope). */
    @JvmStatic
    fun viewModelScope(vm: app.mvvm.BaseViewModel): kotlinx.coroutines.CoroutineScope = vm.scope

    /** Whether this process holds [permission]. */
    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** Finds [id] among the descendants of [rootView] (not the root itself), as view binding does. */
    @JvmStatic
    fun findChildViewById(rootView: View, id: Int): View? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            val view = rootView.getChildAt(i).findViewById<View>(id)
            if (view != null) return view
        }
        return null
    }

    /** Opens [file] for reading as Sentry's file instrumentation does (the plain stream while Sentry traces nothing). */
    @JvmStatic
    fun openFileStream(stream: java.io.FileInputStream, file: java.io.File): java.io.FileInputStream =
        io.sentry.instrumentation.file.SentryFileInputStream.Factory.create(stream, file)

    /** Closes [stream], ignoring null and failures. */
    @JvmStatic
    fun closeQuietly(stream: java.io.InputStream?) {
        try { stream?.close() } catch (_: java.io.IOException) { }
    }

    /** Puts [value] under [key]; a JSONException (e.g. a non-finite number) leaves [json] as it was. */
    @JvmStatic
    fun putJson(json: org.json.JSONObject, key: String, value: Any?) {
        try {
            json.put(key, value)
        } catch (e: org.json.JSONException) {
        }
    }
}
}
