package binding

import ipc.OnTasksResultListener
import listener.CommandListener

/** The client of GetTasksCommand: the remote callback that gets the task summaries. */
class GetTasksListener(val onTasksResultListener: OnTasksResultListener?) : CommandListener
