package tasks

import android.app.Application
import recreate.RecreateCallbacks

/** A task on a pair (TargetRunnable code 4): 1 gives the callbacks the recreated activity's token; 2 unregisters the callbacks. */
class PairedTask(val first: Any, val second: Any, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> (first as RecreateCallbacks).currentlyRecreatingToken = second
            2 -> (first as Application).unregisterActivityLifecycleCallbacks(second as RecreateCallbacks)
        }
    }
}
