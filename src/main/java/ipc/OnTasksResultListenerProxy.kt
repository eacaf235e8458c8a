package ipc

import android.os.IBinder

/** Receives the task summaries (transaction 1, token com.raltatia.sdk.data.task.OnTasksResultListener). */
interface OnTasksResultListener

/** The SDK side of a client's OnTasksResultListener binder. */
class OnTasksResultListenerProxy(val remote: IBinder) : OnTasksResultListener
