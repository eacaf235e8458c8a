/*
 * Collects the current task summaries and, when a GET_TASKS listener with a result listener is
 * registered, sends the list to that listener over binder. With no listener or no result listener,
 * the summaries are built and then dropped.
 */
package commands

import android.os.Parcel
import binding.BinderType
import binding.GetTasksListener
import app.tasks.Command
import ipc.OnTasksResultListenerProxy
import listener.CommandListener
import locator.ServiceLocator

internal data class GetTasksCommand(val serviceLocator: ServiceLocator): Command {

    override fun run() {
        val tasksList = serviceLocator.taskSummaryProvider().getTasks()

        val task = serviceLocator.listenerRegistry().listeners[BinderType.GET_TASKS] as? CommandListener
        if (task != null) {
            val onTasksResultListener = (task as GetTasksListener).onTasksResultListener
            if (onTasksResultListener != null) {
                // Hands the task list to the remote listener over its binder
                val proxy = onTasksResultListener as OnTasksResultListenerProxy
                // Both parcels come from the pool and are recycled in the finally block, so they
                // are returned even if transact or readException throws.
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                try {
                    data.writeInterfaceToken("com.raltatia.sdk.data.task.OnTasksResultListener")
                    data.writeTypedList(tasksList)
                    // Transaction code 1 with flags 0 is a synchronous call, and readException
                    // then rethrows any exception the remote side wrote into the reply.
                    proxy.remote.transact(1, data, reply, 0)
                    reply.readException()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }
        }
    }
}
