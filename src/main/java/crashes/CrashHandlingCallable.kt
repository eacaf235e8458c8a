/*
 * Logs one uncaught exception at error level when called, with its time, the thread's name and the
 * stack trace. It returns null, so a Future running it yields null.
 */
package crashes

import android.util.Log
import settings.UncaughtContext
import java.util.concurrent.Callable

/** Records one uncaught exception for the crash controller. */
class CrashHandlingCallable(
    private val controller: CrashController,
    private val time: Long,
    private val error: Throwable,
    private val thread: Thread,
    private val settings: UncaughtContext
) : Callable<Any?> {
    override fun call(): Any? {
        Log.e("CrashHandler", "Uncaught exception at $time on ${thread.name}", error)
        return null
    }
}
