package crashes

import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object TaskUtils {
    /** Waits for the task, at most 4 seconds. */
    @JvmStatic
    @Throws(TimeoutException::class)
    fun await(task: Future<*>): Any? = task.get(4, TimeUnit.SECONDS)
}
