/*
 * Callback for an uncaught exception, given crash settings, thread and throwable.
 */
package crash

import settings.UncaughtContext

interface CrashListener {
    fun handleUncaughtException(settings: UncaughtContext, thread: Thread, error: Throwable)
}
