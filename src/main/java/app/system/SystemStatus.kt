package app.system

import android.app.usage.UsageStatsManager
import android.content.Context
import android.os.Build

/** The app's standing with the system. */
class SystemStatus(private val context: Context) {
    /** The app standby bucket (UsageStatsManager.STANDBY_BUCKET_*), or null before API 28. */
    fun currentBucket(): Number? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null
        val manager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager? ?: return null
        return manager.appStandbyBucket
    }
}
