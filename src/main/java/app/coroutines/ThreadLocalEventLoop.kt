package app.coroutines

/** The current thread's event loop for unconfined resumes. */
object ThreadLocalEventLoop {
    private val loops = ThreadLocal<EventLoop>()

    @JvmStatic
    fun currentEventLoop(): EventLoop = loops.get() ?: EventLoop().also { loops.set(it) }
}

/**
 * Counts nested uses (unconfined ones in the upper 32 bits) and queues unconfined runnables
 * while one is running.
 */
class EventLoop {
    var useCount: Long = 0L
        private set

    var unconfinedQueue: ArrayDeque<Runnable>? = null

    private fun delta(unconfined: Boolean): Long = if (unconfined) 1L shl 32 else 1L

    fun incrementUseCount(unconfined: Boolean) {
        useCount += delta(unconfined)
    }

    fun decrementUseCount(unconfined: Boolean) {
        useCount -= delta(unconfined)
    }

    /** Runs the next queued runnable; false when the queue is empty. */
    fun processUnconfinedEvent(): Boolean {
        val task = unconfinedQueue?.removeFirstOrNull() ?: return false
        task.run()
        return true
    }
}
