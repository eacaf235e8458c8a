package app.measure

import android.net.TrafficStats

/**
 * Merged measurement helper (time source, traffic tagging, config parsing). As a config or task
 * config mapper, [first] is the mapper it stands for.
 */
open class MeasurementHelper @JvmOverloads constructor(@JvmField val first: Any? = null) {
    /** The form-post source's scraped name/value pairs (with [first] its Pattern). */
    @JvmField
    var second: Any? = null

    /** Whether the device has a connected network ([first] is then the Context). */
    open fun isNetworkConnected(): Boolean =
        ((first as android.content.Context).getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager)
            .activeNetworkInfo?.isConnected == true

    /** The SDK config of this JSON (as a config mapper). */
    fun parseConfig(json: String): config.ConfigMapResult =
        (first as mapping.MeasurementConfigJsonMapper).parseConfig(json)

    /** The time now, in epoch milliseconds. */
    open fun getTimeMillis(): Long = System.currentTimeMillis()

    /** Tags the traffic of the calling thread, so that the SDK's uploads are counted apart. */
    fun tagThreadStats(thread: Thread) = TrafficStats.setThreadStatsTag(THREAD_STATS_TAG)

    fun untagThreadStats(thread: Thread) = TrafficStats.clearThreadStatsTag()

    fun tagThread(thread: Thread) = tagThreadStats(thread)

    fun untagThread(thread: Thread) = untagThreadStats(thread)

    /** isNetworkConnected, as the video test's connectivity observer calls it. */
    fun isConnected(): Boolean = isNetworkConnected()

    /** The live check's downloader (an app.network.HttpDownloader tagging its traffic here). */
    val downloader: Any get() = app.network.HttpDownloader(this)

    /** The live check's connection opener. */
    val connectionDetails: Any get() = app.connection.ConnectionDetailsFetcher(this)

    /** The version of the player module, null when it is absent. */
    fun getDependencyVersion(type: dependencies.PlayerType): String? = androidx.fragment.app.PlatformUtils.playerVersion(type)

    /** A handler thread of that name, not started (as the handler-thread factory). */
    fun createHandlerThread(name: String): android.os.HandlerThread = android.os.HandlerThread(name)

    companion object {
        const val THREAD_STATS_TAG = 0x5344
    }
}
