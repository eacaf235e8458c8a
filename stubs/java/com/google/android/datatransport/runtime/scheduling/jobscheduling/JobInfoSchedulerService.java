// Stand-in for the event-transport runtime's JobService (Firebase's transport runtime is not served).
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobService;

public abstract class JobInfoSchedulerService extends JobService {
}
