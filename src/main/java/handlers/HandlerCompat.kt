/*
 * Creates a Handler for a given Looper by reflection: on API 28 and above through
 * Handler.createAsync, and below that through the (Looper, Callback, Boolean) constructor with
 * true. At initialization it wraps a handler for the main looper.
 */
package handlers

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object HandlerCompat {
    /**
     * Because of runCatching, a failure while creating the handler leaves this field null instead
     * of failing initialization of the object.
     */
    private val handlerWrapper: HandlerWrapper? = runCatching {
        HandlerWrapper(createHandler(Looper.getMainLooper()))
    }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    // Looks up the async handler factory or constructor reflectively, falling back to a plain handler
    fun createHandler(looper: Looper): Handler {
        return if (Build.VERSION.SDK_INT >= 28) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(
                null,
                looper
            ) as Handler
        } else {
            try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
                    .newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                // Only NoSuchMethodException leads to a plain Handler; other reflection exceptions
                // propagate to the caller.
                Handler(looper)
            }
        }
    }
}
