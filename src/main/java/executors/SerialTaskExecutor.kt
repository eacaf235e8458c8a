package executors

import java.util.ArrayDeque
import java.util.concurrent.Executor

/** Runs the submitted tasks one at a time, in the order submitted, on [backing]. */
class SerialTaskExecutor(private val backing: Executor) {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    fun submit(task: Runnable) {
        tasks.add(Runnable {
            try {
                task.run()
            } finally {
                scheduleNext()
            }
        })
        if (active == null) scheduleNext()
    }

    @Synchronized
    private fun scheduleNext() {
        active = tasks.poll()
        active?.let { backing.execute(it) }
    }
}
