// Stand-in for the Play services Tasks API (Tasks.call / Tasks.forResult).
package taskutil

import java.util.concurrent.Callable
import java.util.concurrent.Executor

object TaskUtils {
    @JvmStatic
    fun call(executor: Executor, callable: Callable<*>): ResultTask {
        val task = ResultTask()
        executor.execute {
            try { task.complete(callable.call(), null) } catch (e: Exception) { task.complete(null, e) }
        }
        return task
    }

    @JvmStatic
    fun forResult(value: Any?): ResultTask = ResultTask().also { it.complete(value, null) }

    @JvmStatic
    fun forException(e: Exception): ResultTask = ResultTask().also { it.complete(null, e) }
}
