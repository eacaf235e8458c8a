/*
 * Static helpers for a speed-test app, grouped in the companion object of an abstract base whose
 * subclasses supply the suspend operations. The helpers cover several areas: view layout
 * suppression, theme attribute lookup, lenient JSON reads and writes, mapping integer cellular
 * network types to generations, categories and latency thresholds, readable connection labels,
 * mobile data checks, task result (de)serialization, file reading and sleeping. Shared mutable
 * state is limited to the process-wide suppressLayoutSupported flag and the cached dynamite thread
 * and class loader. Only the synchronized sharedClassLoader getter fills that cache.
 * taskResultToJson writes the same keys that parseTaskResult reads.
 */
package app.speedtest.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.InputEvent
import android.view.ViewGroup
import androidx.fragment.app.PlatformUtils
import app.config.TestConfig
import cc.DataStoreScope
import cellular.CellularGeneration
import cellular.CellularNetworkType
import connection.ConnectionInfo
import connection.ConnectionType
import io.sentry.DiContainer
import java.io.BufferedReader
import java.io.Closeable
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigDecimal
import logging.Logger
import mapping.Codec
import meteor.test.and.grade.internet.connection.speed.R
import job.TaskResultInput
import org.json.JSONArray
import org.json.JSONObject
import results.TaskResult
import v0.PreferencesFileStorage
import v0.SingleProcessDataStore

/**
 * Subclasses implement the abstract suspend operations declared at the bottom; the concrete member
 * taskResultToJson and every companion helper work without an instance.
 */
abstract class SpeedTestUtils : Codec {

    companion object {

        // suppressLayout is hidden before API 29; stop trying once it is missing
        @JvmStatic
        fun ViewGroup.suppressLayoutCompat(suppress: Boolean) {
            // From API 29 the call is made directly; below that it is attempted only while the
            // shared flag still allows it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                suppressLayout(suppress)
            } else if (suppressLayoutSupported) {
                try {
                    suppressLayout(suppress)
                } catch (e: NoSuchMethodError) {
                    // The flag lives in the companion, so one failure stops attempts for every
                    // ViewGroup in the process, and no code here sets it back to true.
                    suppressLayoutSupported = false
                }
            }
        }

        @JvmField
        var suppressLayoutSupported = true


        @JvmStatic
        fun Context.getAttrResId(attr: Int): Int {
            // Resolves attr against the Animation_Activity style, so only values that style
            // supplies are found; getResourceId yields -1 when the attribute is absent or holds no
            // resource, and the TypedArray is recycled before returning.
            val typedArray = obtainStyledAttributes(android.R.style.Animation_Activity, intArrayOf(attr))
            val resId = typedArray.getResourceId(0, -1)
            typedArray.recycle()
            return resId
        }

        @JvmStatic
        fun <T> toJsonArray(list: List<T>): JSONArray = JSONArray().apply {
            // Elements are put in list order; an empty list gives an empty JSONArray.
            list.forEach { put(it) }
        }

        @JvmStatic
        fun toStringList(array: JSONArray): ArrayList<String> = ArrayList<String>().apply {
            // Indices run from 0 to length minus 1, so an empty array gives an empty list and
            // order is kept.
            for (i in 0 until array.length()) {
                add(array.getString(i))
            }
        }


        /**
         * Cache filled by sharedClassLoader; it is a public field, so writes made outside that
         * synchronized getter are not guarded by its lock.
         */
        @JvmField
        var dynamiteClassLoader: ClassLoader? = null

        /**
         * Remembered thread reused by later sharedClassLoader calls instead of searching the
         * thread groups again.
         */
        @JvmField
        var dynamiteThread: Thread? = null


        // Finds or starts the "GmsDynamite" thread and takes its context class loader
        @JvmStatic
        @get:Synchronized
        val sharedClassLoader: ClassLoader?
            get() {
                // A cached non-null loader is returned at once; a null result leaves the cache
                // null, so the lookup runs again on the next call.
                if (dynamiteClassLoader == null) {
                    var thread = dynamiteThread
                    var loader: ClassLoader? = null
                    if (thread == null) {
                        // The search starts from the thread group of the main looper's thread; a
                        // null group skips straight to caching a null thread.
                        val mainThreadGroup = Looper.getMainLooper().thread.threadGroup
                        if (mainThreadGroup != null) {
                            synchronized(Void::class.java) {
                                try {
                                    // The array is sized from activeGroupCount, which is an
                                    // estimate, so slots can stay null; the null-safe name checks
                                    // below allow for that.
                                    val threadGroups =
                                        arrayOfNulls<ThreadGroup>(mainThreadGroup.activeGroupCount())
                                    mainThreadGroup.enumerate(threadGroups)
                                    val dynamiteGroup = threadGroups.find { it?.name == "dynamiteLoader" }
                                        ?: ThreadGroup(mainThreadGroup, "dynamiteLoader")
                                    val threads = arrayOfNulls<Thread>(dynamiteGroup.activeCount())
                                    dynamiteGroup.enumerate(threads)
                                    thread = threads.find { it?.name == "GmsDynamite" }
                                    if (thread == null) {
                                        // No thread named GmsDynamite was found, so a
                                        // DynamiteThreadRunner is started in the group and becomes
                                        // the thread whose loader is read below.
                                        val newThread = DynamiteThreadRunner(dynamiteGroup)
                                        thread = newThread
                                        // The context loader is cleared before start, so the read
                                        // below gives null unless the runner's own code assigns
                                        // one.
                                        newThread.contextClassLoader = null
                                        newThread.start()
                                    }
                                } catch (e: SecurityException) {
                                    Logger.log(
                                        "DynamiteLoaderV2CL",
                                        "Failed to enumerate thread/threadgroup " + e.message
                                    )
                                }
                            }
                        }
                        // Stored even when null, e.g. after a SecurityException, so a later call
                        // repeats the search.
                        dynamiteThread = thread
                    }
                    thread?.let { dynamite ->
                        synchronized(dynamite) {
                            try {
                                loader = dynamite.contextClassLoader
                            } catch (e: SecurityException) {
                                Logger.log(
                                    "DynamiteLoaderV2CL",
                                    "Failed to get thread context classloader " + e.message
                                )
                            }
                        }
                    }
                    dynamiteClassLoader = loader
                }
                return dynamiteClassLoader
            }

        @JvmStatic
        fun Closeable?.closeQuietly() {
            try {
                this?.close()
            } catch (e: IOException) {
                Thread.currentThread().name + " already closed the stream."
            }
        }

        /**
         * Builds a SingleProcessDataStore over file storage from produceFile and wraps it in a
         * DelegatingDataStore; all migrations go into one DataMigrationTask, and a null
         * corruptionHandler is replaced with a new PlatformUtils.
         */
        @JvmStatic
        fun createDataStore(
            corruptionHandler: w0.CorruptionHandler?,
            migrations: List<Any?>,
            scope: DataStoreScope,
            produceFile: x0.FileProducer,
        ): datastore.DelegatingDataStore = datastore.DelegatingDataStore(
            SingleProcessDataStore(
                PreferencesFileStorage(produceFile, 1),
                listOf(v0.DataMigrationTask(migrations, null)),
                corruptionHandler ?: PlatformUtils(),
                scope,
            )
        )

        @JvmStatic
        fun optBooleanOrNull(key: String, json: JSONObject): Boolean? =
            if (json.has(key)) json.optBoolean(key) else null

        @JvmStatic
        fun optDoubleOrNull(key: String, json: JSONObject): Double? =
            if (json.has(key)) json.optDouble(key) else null

        @JvmStatic
        fun optFloatOrNull(key: String, json: JSONObject): Float? = if (json.has(key)) {
            // Only Float, Double, Int and BigDecimal convert; a Long value, such as one too large
            // for Int, or a String such as "1.5" returns null even though the key exists.
            when (val value = json.get(key)) {
                is Float -> value
                is Double -> value.toFloat()
                is Int -> value.toFloat()
                is BigDecimal -> value.toFloat()
                else -> null
            }
        } else {
            null
        }

        @JvmStatic
        fun optIntOrNull(key: String, json: JSONObject): Int? =
            if (json.has(key)) json.optInt(key) else null

        @JvmStatic
        fun optLongOrNull(key: String, json: JSONObject): Long? = if (json.has(key)) {
            // Like optIntOrNull, a present but unreadable value gives 0 rather than null.
            json.optLong(key)
        } else {
            null
        }

        @JvmStatic
        fun optStringOrNull(key: String, json: JSONObject): String? = if (json.has(key)) {
            // Only key absence gives null; any present value is converted to a string by
            // optString.
            json.optString(key)
        } else {
            null
        }

        @JvmStatic
        fun getCellularNetworkGeneration(networkType: Int): CellularGeneration = when (networkType) {
            18 -> CellularGeneration.IWLAN
            13 -> CellularGeneration.FOUR_G
            15 -> CellularGeneration.THREE_POINT5_G
            3, 5, 6, 8, 9, 12, 14, 10 -> CellularGeneration.THREE_G
            1, 7, 4, 11, 2 -> CellularGeneration.TWO_G
            else -> CellularGeneration.UNKNOWN
        }

        @JvmStatic
        fun getCellularNetworkType(networkType: Int): CellularNetworkType =
            when (networkType) {
                13 -> CellularNetworkType.FOUR_G
                8, 9, 10, 12, 14, 15 -> CellularNetworkType.THREE_G_P
                3, 5, 6 -> CellularNetworkType.THREE_G
                1, 7, 4, 11 -> CellularNetworkType.TWO_G
                2 -> CellularNetworkType.TWO_G_P
                else -> CellularNetworkType.UNKNOWN
            }

        @JvmStatic
        fun getTestConfigValue(
            networkType: Int,
            testConfig: TestConfig,
        ): Int {
            // Example: 15 maps to THREE_G_P, so serverSelectionLatencyThreshold3gp is returned; 18
            // maps to UNKNOWN and falls back to serverSelectionLatencyThreshold.
            val cellularNetworkType = getCellularNetworkType(networkType)

            // The when covers every CellularNetworkType with no else branch, so adding an enum
            // constant requires a new branch here.
            return when (cellularNetworkType) {
                CellularNetworkType.FOUR_G -> testConfig.serverSelectionLatencyThreshold4g
                CellularNetworkType.THREE_G_P -> testConfig.serverSelectionLatencyThreshold3gp
                CellularNetworkType.THREE_G -> testConfig.serverSelectionLatencyThreshold3g
                CellularNetworkType.TWO_G_P -> testConfig.serverSelectionLatencyThreshold2gp
                CellularNetworkType.TWO_G -> testConfig.serverSelectionLatencyThreshold2g
                CellularNetworkType.UNKNOWN -> testConfig.serverSelectionLatencyThreshold
            }
        }

        @JvmStatic
        fun getNetworkTypeName(
            context: Context,
            connectionInfo: ConnectionInfo?,
        ): String = when (connectionInfo?.type) {
            // Result shape: cellular label, colon, optional " carrier |", a space, then the
            // generation label; with a blank carrier this gives "label: generation".
            ConnectionType.CELLULAR -> {
                StringBuilder()
                    .apply {
                        append(context.getString(R.string.connection_cellular))
                        append(':')
                        // connectionInfo is non-null here because its type matched CELLULAR.
                        connectionInfo.carrierName
                            .takeIf { it.isNotBlank() }
                            ?.let { " $it |" }
                            ?.let { append(it) }
                        append(' ')
                        // The branch yields a string resource id, which getString resolves before
                        // it is appended.
                        when (connectionInfo.networkType) {
                            TelephonyManager.NETWORK_TYPE_EVDO_0,
                            TelephonyManager.NETWORK_TYPE_EVDO_A,
                            TelephonyManager.NETWORK_TYPE_EVDO_B,
                            TelephonyManager.NETWORK_TYPE_HSDPA,
                            TelephonyManager.NETWORK_TYPE_HSUPA,
                            TelephonyManager.NETWORK_TYPE_HSPA,
                            TelephonyManager.NETWORK_TYPE_HSPAP,
                            TelephonyManager.NETWORK_TYPE_EHRPD,
                            TelephonyManager.NETWORK_TYPE_UMTS,
                            TelephonyManager.NETWORK_TYPE_TD_SCDMA,
                            30,
                            -> R.string.three_g

                            TelephonyManager.NETWORK_TYPE_LTE -> R.string.four_g
                            TelephonyManager.NETWORK_TYPE_NR -> R.string.five_g

                            TelephonyManager.NETWORK_TYPE_1xRTT,
                            TelephonyManager.NETWORK_TYPE_IDEN,
                            TelephonyManager.NETWORK_TYPE_GPRS,
                            TelephonyManager.NETWORK_TYPE_CDMA,
                            TelephonyManager.NETWORK_TYPE_EDGE,
                            TelephonyManager.NETWORK_TYPE_GSM,
                            -> R.string.two_g

                            // Spelled out, but it gives the same result as the else branch.
                            TelephonyManager.NETWORK_TYPE_UNKNOWN -> R.string.unknown
                            else -> R.string.unknown
                        }.let(context::getString).let { append(it) }
                    }.toString()
            }

            ConnectionType.WIFI -> {
                StringBuilder()
                    .apply {
                        append(context.getString(R.string.connection_wifi))
                        // The SSID is appended after ": " only when it is non-blank and does not
                        // contain "<unknown ssid>"; otherwise just the Wi-Fi label is returned.
                        connectionInfo.ssid
                            .takeIf { it.isNotBlank() && !it.contains("<unknown ssid>") }
                            ?.let { ": $it" }
                            ?.let { append(it) }
                    }.toString()
            }

            else -> {
                // A null connectionInfo or any type other than CELLULAR or WIFI is logged, and the
                // no_connection string is returned.
                DiContainer.logDebug(
                    "NetworkTypeUtils",
                    "Unhandled network connection type: ${connectionInfo?.type}"
                )
                context.getString(R.string.no_connection)
            }
        }

        @JvmStatic
        fun isMobileDataConnected(context: Context): Boolean {
            return try {
                // A missing ConnectivityManager returns false early, and any exception inside the
                // try also gives false.
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                    ?: return false
                val info = cm.activeNetworkInfo
                // True only when an active network exists, its type is TYPE_MOBILE and it reports
                // connected.
                info != null && info.type == ConnectivityManager.TYPE_MOBILE && info.isConnected
            } catch (e: Exception) {
                e.message
                false
            }
        }

        @JvmStatic
        fun parseTaskResult(input: JSONObject): TaskResult {
            // id, task_id and task_name are required and getLong/getString throw JSONException
            // when they are absent; the other keys default to "" or 0.
            val id = input.getLong("id")
            val taskId = input.getLong("task_id")
            val taskName = input.getString("task_name")
            val dataEndpoint = input.optString("data_endpoint", "")
            // The stored time_of_result becomes timeOfResultSeconds.
            val timeOfResult = input.optLong("time_of_result")
            val jobType = input.optString("job_type", "")
            return TaskResult(
                id = id,
                taskId = taskId,
                timeOfResultSeconds = timeOfResult,
                taskName = taskName,
                jobType = jobType,
                dataEndpoint = dataEndpoint
            )
        }

        @JvmStatic
        fun putIfNotNull(json: JSONObject, key: String, value: Any?) {
            // A null value leaves the key absent from the object instead of writing it.
            if (value != null) {
                json.put(key, value)
            }
        }

        @JvmStatic
        fun readLongFromFile(filePath: String): Long = try {
            // Only the first line is read, trimmed and parsed, e.g. " 42\n" gives 42; an empty
            // file makes readLine return null, so trim throws a NullPointerException, which is
            // caught like bad numbers and I/O errors and gives -1.
            FileInputStream(filePath)
                .use { fis ->
                    InputStreamReader(fis).use { isr ->
                        BufferedReader(isr).use {
                            it.readLine()
                        }.trim().toLong()
                    }
                }

        } catch (e: NumberFormatException) {
            -1L
        } catch (e: IOException) {
            -1L
        } catch (e: NullPointerException) {
            -1L
        }

        @JvmStatic
        fun sleepQuietly(millis: Long) {
            try {
                // An interrupt ends the sleep early without the exception reaching the caller.
                Thread.sleep(millis)
            } catch (e: InterruptedException) {
                // Restore the interrupt flag for the caller
                Thread.currentThread().name
                // Resetting the flag lets callers still see that the thread was interrupted.
                Thread.currentThread().interrupt()
            }
        }
    }

    /**
     * Writes the keys parseTaskResult reads, with the input's timeOfResult under time_of_result,
     * so the object can be parsed back into a TaskResult.
     */
    fun taskResultToJson(input: TaskResultInput): JSONObject = JSONObject().apply {
        put("id", input.id)
        put("task_id", input.taskId)
        put("task_name", input.taskName)
        put("data_endpoint", input.dataEndpoint)
        put("time_of_result", input.timeOfResult)
        put("job_type", input.jobType)
    }

    /**
     * Every abstract operation is a suspend function returning Any?, so callers must cast the
     * result themselves.
     */
    abstract suspend fun runTask(params: n1.DeletionRequest): Any?

    abstract suspend fun fetchConfig(): Any?

    abstract suspend fun handleUriInputEvent(uri: Uri, inputEvent: InputEvent?): Any?

    abstract suspend fun handleUri(uri: Uri): Any?

    abstract suspend fun processResult(request: n1.WebSourceRegistrationRequest): Any?

    abstract suspend fun processError(request: n1.WebTriggerRegistrationRequest): Any?

}
