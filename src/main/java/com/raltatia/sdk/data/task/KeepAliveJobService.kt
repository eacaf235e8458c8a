package com.raltatia.sdk.data.task

import android.app.job.JobParameters
import android.app.job.JobService
import androidx.activity.TargetRunnable
import locator.SdkServiceLocator

/** The SDK's keep-alive job: each run schedules the next one (TargetRunnable code 25) while a network is known. */
class KeepAliveJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        SdkServiceLocator.instance(this)
        TargetRunnable(this, 25).run()
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
