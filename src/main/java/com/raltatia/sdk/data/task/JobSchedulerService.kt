package com.raltatia.sdk.data.task

import android.app.job.JobParameters
import android.app.job.JobService
import app.clip.JobCompat
import locator.SdkServiceLocator

/**
 * The SDK's JobScheduler service: it runs the due task (job id = task id) and keeps the job open
 * until the task has run, then finishes it (JobCompat.finishRaltaTiaJob).
 */
class JobSchedulerService : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        SdkServiceLocator.instance(application).jobScheduler().onJobDue(params.jobId.toLong()) {
            JobCompat.finishRaltaTiaJob(this, params)
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = false
}
