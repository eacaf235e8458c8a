package com.raltatia.sdk.data.task

import android.app.job.JobParameters
import android.app.job.JobService
import androidx.activity.d_2
import locator.SdkServiceLocator

/** The SDK's keep-alive job: each run schedules the next one (d_2 code 25) while a network is known. */
class KeepAliveJobService : JobService() {
    override fun onStartJob(params: JobParameters?): Boolean {
        SdkServiceLocator.instance(this)
        d_2(this, 25).run()
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
