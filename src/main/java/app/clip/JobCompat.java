/*
 * Static one-line wrappers that pass their arguments straight to platform calls and keep no state.
 * They finish several kinds of job service, cancel one scheduled job and enable a media format
 * feature. They also build accessibility collection info and read named values from a job's
 * PersistableBundle extras.
 */
package app.clip;

import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.media.MediaFormat;
import android.os.PersistableBundle;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.raltatia.sdk.data.task.JobSchedulerService;
import com.raltatia.sdk.data.task.JobSchedulerTaskExecutorService;
import com.raltatia.sdk.data.task.LongRunningJobService;

public abstract class JobCompat {

    public static void cancelJob(JobScheduler jobScheduler){
        // Cancels only the job registered under this fixed id; jobs scheduled with other ids stay
        // pending.
        jobScheduler.cancel(1122115566);
    }

    public static void finishJobService(JobService jobService, JobParameters jobParameters){
        // Passing false tells the scheduler the work is done and the job should not be
        // rescheduled.
        jobService.jobFinished(jobParameters, false);
    }

    public static void finishRaltaTiaJob(JobSchedulerService jobService, JobParameters jobParameters){
        jobService.jobFinished(jobParameters, false);
    }

    public static void finishTaskExecutorJob(JobSchedulerTaskExecutorService jobService, JobParameters jobParameters){
        jobService.jobFinished(jobParameters, false);
    }

    public static void finishLongRunningJob(LongRunningJobService jobService, JobParameters jobParameters){
        // Unlike the other finish helpers, this passes true, asking the scheduler to reschedule
        // the job under its backoff policy.
        jobService.jobFinished(jobParameters, true);
    }

    public static void finishSchedulerJob(JobInfoSchedulerService jobService, JobParameters jobParameters){
        jobService.jobFinished(jobParameters, false);
    }

    public static void enableTunneledPlayback(MediaFormat mediaFormat){
        mediaFormat.setFeatureEnabled("tunneled-playback", true);
    }

    public static AccessibilityNodeInfo.CollectionInfo obtainCollectionInfo(int rows,
                                                                            int columns,
                                                                            int selectionMode){
        // The collection is always reported as non-hierarchical; rows, columns and selectionMode
        // pass through unchanged.
        return AccessibilityNodeInfo.CollectionInfo.obtain(rows, columns, false, selectionMode);
    }

    public static int getAttemptNumber(PersistableBundle extras){
        // PersistableBundle.getInt returns 0 for a missing key, so an absent attempt number reads
        // as 0.
        return extras.getInt("attemptNumber");
    }

    public static String getExtras(PersistableBundle extras){
        // getString returns null when the key is absent.
        return extras.getString("extras");
    }

    public static int getPriority(PersistableBundle extras){
        // Like getAttemptNumber, this yields 0 when "priority" is missing.
        return extras.getInt("priority");
    }

    public static String getBackendName(PersistableBundle extras){
        return extras.getString("backendName");
    }
}
