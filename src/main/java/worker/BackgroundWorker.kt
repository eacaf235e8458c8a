package worker

import java.util.concurrent.Executor

/** Runs submitted tasks on its executor. */
class BackgroundWorker(private val executor: Executor) {
    fun submit(task: Runnable) = executor.execute(task)
}
