package runnables

import jobs.JobHandle

/** Runs a job's work on the thread of its executor (kind 6: the job's own work). */
class DispatchTask(private val handle: JobHandle, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 6) handle.work.run()
    }
}
