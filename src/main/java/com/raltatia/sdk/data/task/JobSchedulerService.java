package com.raltatia.sdk.data.task;

import android.app.job.JobService;

/** A JobService of the measurement SDK; JobCompat finishes its jobs. */
public abstract class JobSchedulerService extends JobService {
}
