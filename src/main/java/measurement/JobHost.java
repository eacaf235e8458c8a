package measurement;

import android.app.job.JobParameters;

/** The JobService that runs the upload job. */
public interface JobHost {
    void finishJob(JobParameters params);
}
