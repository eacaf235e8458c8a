// Stand-in for the remote-config client's success listener (Firebase is not served).
package storage

import remoteconfig.ConfigCallback
import taskutil.ResultTask
import taskutil.TaskListener

/** Tells the callback that fetched values were activated; failures are left to the completion listener. */
class NumberedListener(val callback: ConfigCallback, val kind: Int) : TaskListener {
    override fun onComplete(task: ResultTask) {
        if (task.isSuccessful) callback.onFetchSuccess()
    }
}
