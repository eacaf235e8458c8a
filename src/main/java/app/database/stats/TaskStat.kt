package app.database.stats

/** Data usage of one task run: network type, when it ran, and bytes used in foreground/background. */
data class TaskStat(
    val networkType: Int,
    val timestamp: Long,
    val foregroundUsage: Long,
    val backgroundUsage: Long,
    val isNetworkError: Boolean
)
