package app.core

import java.util.concurrent.ThreadFactory

/** Makes the jobs' worker threads (daemon threads named after the job's work). */
open class TutThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread = Thread(r, "tut-" + r.javaClass.simpleName).apply { isDaemon = true }
}
