package app.jobs

import java.util.concurrent.atomic.AtomicLong

/** Job-id source handed to jobs and mappers (also imported as app.job.JobIdFactory). */
interface JobIdFactory {
    /** A new id for a job's run, rising from the time of first use. */
    fun nextJobId(): Long = ids.incrementAndGet()

    companion object {
        private val ids = AtomicLong(System.currentTimeMillis())
    }
}
