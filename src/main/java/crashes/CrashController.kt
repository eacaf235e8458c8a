package crashes

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** The crash controller: crash reports are handled on its background worker. */
open class CrashController {
    val backgroundWorker = Worker(Executors.newSingleThreadExecutor())

    class Worker(private val executor: ExecutorService) {
        fun submitTask(task: Callable<*>): Future<*> = executor.submit(task)
    }
}
