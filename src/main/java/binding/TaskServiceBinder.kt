package binding

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder

/** Told when the task service's binding is made. */
fun interface ConnectCallback {
    fun onConnected(binder: IBinder?)
}

/** Told when the task service's binding is lost. */
fun interface DisconnectCallback {
    fun onDisconnected()
}

/** A client's binding to the SDK's task service (binding.TaskService) as a [binderType] client. */
class TaskServiceBinder(val context: Context, val binderType: BinderType) {
    var messageHandler: BinderMessageHandler? = null
    var connectCallback: ConnectCallback? = null
    var disconnectCallback: DisconnectCallback? = null
    var service: IBinder? = null
        private set

    val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            service = binder
            connectCallback?.onConnected(binder)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
            disconnectCallback?.onDisconnected()
        }
    }
}
