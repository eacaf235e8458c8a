/*
 * Builds a single job for the system JobScheduler that runs the keep-alive service no sooner than
 * the interval from now, and only once some network is connected. The given network's string form
 * rides along in the job's extras.
 */
package keepalive

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.net.Network
import android.os.PersistableBundle
import com.raltatia.sdk.data.task.KeepAliveJobService

/** Schedules the keep-alive job: it runs again after [INTERVAL_MS] once a network is up. */
object KeepAliveScheduler {
    const val JOB_ID = 0x4b41
    /**
     * 15 × 60 × 1000 = 900,000 ms, that is fifteen minutes, held as a Long.
     */
    const val INTERVAL_MS = 15 * 60 * 1000L

    @JvmStatic
    fun schedule(context: Context, network: Network) {
        val extras = PersistableBundle().apply { putString("network", network.toString()) }
        // The id is fixed, and the platform JobScheduler replaces a pending job with the same id,
        // so scheduling again never queues a second keep-alive job.
        val job = JobInfo.Builder(JOB_ID, ComponentName(context, KeepAliveJobService::class.java))
            .setMinimumLatency(INTERVAL_MS)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setExtras(extras)
            .build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
    }
}
