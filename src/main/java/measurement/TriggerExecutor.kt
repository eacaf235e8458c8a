package measurement

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

/** The measurement service's worker thread. */
class TriggerExecutor : Executor {
    @Volatile private var worker: Thread? = null
    private val executor = Executors.newSingleThreadExecutor(ThreadFactory { r ->
        Thread(r, "measurement-worker").also { worker = it }
    })

    override fun execute(command: Runnable) = executor.execute(command)

    /** Waits until the work queued so far has run (returns at once on the worker itself). */
    fun flush() {
        if (Thread.currentThread() === worker) return
        executor.submit {}.get()
    }
}
