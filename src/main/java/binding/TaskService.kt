package binding

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import locator.SdkServiceLocator

/**
 * The SDK's task service that clients bind to; the intent's "BINDER_TYPE" extra (the BinderType,
 * or its name) says which client it is. A GET_TASKS client sends transaction 1 with its
 * OnTasksResultListener binder and gets the task summaries back on it (GetTasksCommand).
 */
class TaskService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        val type = when (val extra = intent.extras?.get("BINDER_TYPE")) {
            is BinderType -> extra
            is String -> BinderType.values().firstOrNull { it.name == extra }
            else -> null
        } ?: return null
        return TaskServiceStub(this, type)
    }
}

class TaskServiceStub(private val context: Context, val binderType: BinderType) : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 1 || binderType != BinderType.GET_TASKS) return super.onTransact(code, data, reply, flags)
        val listener = data.readStrongBinder() ?: return false
        SdkServiceLocator.getTasks(context, listener).get()
        reply?.writeNoException()
        return true
    }
}
