// Stand-in for the remote-config client's pass-through steps (Firebase is not served): 12 after the
// defaults are stored, 13 after a fetch.
package continuations

import taskutil.Continuation
import taskutil.ResultTask

class NumberedContinuation(val kind: Int) : Continuation {
    override fun then(task: ResultTask): ResultTask = task
}
