// Stand-in for the Play services Tasks API that the remote-config client (Firebase, not served) runs on.
package taskutil

import android.os.Handler
import android.os.Looper
import executors.DirectExecutor
import java.util.concurrent.Executor

/** Turns a finished task into the next one. */
fun interface Continuation {
    fun then(task: ResultTask): ResultTask
}

/** Told when a task finishes. */
fun interface TaskListener {
    fun onComplete(task: ResultTask)
}

/** The result of an asynchronous step: a value or an exception, once complete. */
class ResultTask {
    private val listeners = ArrayList<Pair<Executor, TaskListener>>()
    @Volatile var result: Any? = null
        private set
    @Volatile var exception: Exception? = null
        private set
    @Volatile var isComplete = false
        private set
    val isSuccessful: Boolean get() = isComplete && exception == null

    fun complete(value: Any?, error: Exception?) {
        val toRun = synchronized(this) {
            if (isComplete) return
            result = value
            exception = error
            isComplete = true
            ArrayList(listeners)
        }
        toRun.forEach { (executor, listener) -> executor.execute { listener.onComplete(this) } }
    }

    fun continueWithTask(executor: Executor, continuation: Continuation): ResultTask {
        val next = ResultTask()
        addExecutorListener(executor) { finished ->
            try {
                continuation.then(finished).addExecutorListener(DirectExecutor.INSTANCE) { next.complete(it.result, it.exception) }
            } catch (e: Exception) {
                next.complete(null, e)
            }
        }
        return next
    }

    /** Like continueWithTask, but a failure skips the continuation and is handed on. */
    fun onSuccessTask(executor: Executor, continuation: Continuation): ResultTask =
        continueWithTask(executor) { finished -> if (finished.isSuccessful) continuation.then(finished) else finished }

    /** [listener] runs on the main thread, as the Tasks API's listeners without an executor do. */
    fun addListener(listener: TaskListener): ResultTask =
        addExecutorListener({ Handler(Looper.getMainLooper()).post(it) }, listener)

    fun addExecutorListener(executor: Executor, listener: TaskListener): ResultTask {
        val runNow = synchronized(this) {
            if (!isComplete) listeners.add(executor to listener)
            isComplete
        }
        if (runNow) executor.execute { listener.onComplete(this) }
        return this
    }
}
