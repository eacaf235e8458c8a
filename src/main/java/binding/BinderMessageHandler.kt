package binding

import android.os.Handler
import android.os.Looper
import android.os.Message
import io.sentry.DiContainer

/** Takes the task service's replies to [binder] on the main thread. */
class BinderMessageHandler(val binder: TaskServiceBinder) : Handler(Looper.getMainLooper()) {
    override fun handleMessage(msg: Message) {
        DiContainer.logDebug("TaskServiceBinder", "${binder.binderType} reply ${msg.what}")
    }
}
