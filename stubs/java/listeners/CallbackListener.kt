// Stand-in for the remote-config client's completion listener (Firebase is not served).
package listeners

import remoteconfig.ConfigCallback
import taskutil.ResultTask
import taskutil.TaskListener

/** Tells the callback that the fetch finished, successfully or not. */
class CallbackListener(val callback: ConfigCallback, val kind: Int) : TaskListener {
    override fun onComplete(task: ResultTask) = callback.onFetchComplete(task.isSuccessful)
}
