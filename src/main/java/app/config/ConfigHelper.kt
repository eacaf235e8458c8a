/*
 * Bundles helpers for several libraries: an expiry-ordered queue of Okio async timeouts, a builder
 * that flattens sorted byte strings into an int-encoded trie, OkHttp connection-pool binding and
 * HTTP/2 sharing, the SDK's built-in configuration, weighted random choice, cell-tower JSON
 * parsing, Sentry class probing and transport creation, and file deletion and renaming. The
 * timeout pair works on shared AsyncTimeoutQueue state: scheduleTimeout inserts nodes under its
 * lock, and awaitTimeout, called with that lock held, sleeps on its condition and hands out nodes
 * that have expired. An instance also serves as a phone-state listener that records the latest
 * display override network type and then runs one callback.
 */
package app.config

import network.NetworkGeneration
import component.Component
import features.FeatureDefaults
import android.telephony.PhoneStateListener
import android.telephony.TelephonyDisplayInfo
import io.sentry.ILogger
import io.sentry.ITransportFactory
import io.sentry.RequestDetails
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.transport.AsyncHttpTransport
import io.sentry.transport.ITransport
import io.sentry.transport.RateLimiter
import json.JsonUtils
import logging.LoggingDefaults
import network.NetworkDefaults
import network.NetworkTestConfig
import okhttp3.Address
import okhttp3.ConnectionPool
import okhttp3.Route
import okhttp3.internal.connection.Transmitter as StreamAllocation
import okio.AsyncTimeout
import okio.Buffer
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.json.JSONException
import org.json.JSONObject
import speedtest.TestDefaults
import speedtest.TestSize
import storage.FileStore
import task.Task
import app.trigger.base.Trigger
import java.io.File
import java.io.IOException
import java.net.Socket
import java.util.Objects
import java.util.concurrent.TimeUnit
import kotlin.concurrent.withLock
import kotlin.random.Random

@Suppress("DEPRECATION")
class ConfigHelper() : PhoneStateListener(Runnable::run), io.sentry.hints.CrashReportingRole, okhttp3.p_2, FileStore, ITransportFactory, okhttp3.r_2, Component,
    okhttp3.b_2 {

    companion object {
        @JvmField
        var instance: ConfigHelper? = null

        /**
         * Computes the node's absolute expiry and links it into the queue after every entry that
         * expires no later, so entries with equal expiries keep insertion order. The first call
         * lazily creates the sentinel head and starts the watchdog thread.
         */
        @JvmStatic
        fun scheduleTimeout(node: AsyncTimeout, timeoutNanos: Long, hasDeadline: Boolean) {
            val lock = AsyncTimeoutQueue.lock
            // The queue and its condition belong to the watchdog too: both are used under its lock.
            lock.withLock {
                if (AsyncTimeoutQueue.head == null) {
                    AsyncTimeoutQueue.head = AsyncTimeout()
                    AsyncTimeoutQueue.Watchdog().start()
                }
                val now = System.nanoTime()
                // With both a timeout and a deadline, the earlier one wins: at now=1000,
                // timeoutNanos=500 and a deadline at 1300 give min(500, 300) + 1000 = 1300.
                if (timeoutNanos != 0L && hasDeadline) {
                    node.timeoutAt = minOf(timeoutNanos, node.deadlineNanoTime() - now) + now
                } else if (timeoutNanos != 0L) {
                    node.timeoutAt = timeoutNanos + now
                } else {
                    // A zero timeout with no deadline leaves nothing to wait for, so scheduling it
                    // is rejected.
                    if (!hasDeadline) {
                        throw AssertionError()
                    }
                    node.timeoutAt = node.deadlineNanoTime()
                }
                // Expiries are compared as offsets from a single now reading, because nanoTime
                // values are only meaningful as differences.
                val remainingNanos = node.timeoutAt - now
                // Keep the queue sorted by remaining time
                var prev = AsyncTimeoutQueue.head!!
                while (true) {
                    val next = prev.next ?: break
                    if (remainingNanos < next.timeoutAt - now) {
                        break
                    }
                    prev = prev.next!!
                }
                node.next = prev.next
                prev.next = node
                // Only a new earliest entry changes how long the watchdog should sleep, so it is
                // woken only in that case.
                if (prev === AsyncTimeoutQueue.head) {
                    AsyncTimeoutQueue.condition.signal()
                }
            }
        }

        /**
         * Must run with AsyncTimeoutQueue.lock held, since it awaits that lock's condition.
         * Returns the expired first node, the head sentinel when the queue stayed empty for a
         * whole idle period, or null when the caller should look again.
         */
        @JvmStatic
        fun awaitTimeout(): AsyncTimeout? {
            val node = AsyncTimeoutQueue.head!!.next
            if (node == null) {
                val startNanos = System.nanoTime()
                AsyncTimeoutQueue.condition.await(AsyncTimeoutQueue.IDLE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                // Both checks are needed: an await can end early, and an entry added during the
                // wait cancels the idle result.
                return if (AsyncTimeoutQueue.head!!.next == null &&
                    System.nanoTime() - startNanos >= AsyncTimeoutQueue.IDLE_TIMEOUT_NANOS
                ) AsyncTimeoutQueue.head else null
            }
            val waitNanos = node.timeoutAt - System.nanoTime()
            // The first node is not yet due, so this sleeps until it is and returns null, letting
            // the caller re-read the queue in case an earlier node was inserted meanwhile.
            if (waitNanos > 0L) {
                AsyncTimeoutQueue.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                return null
            }
            // Unlinking the node before returning it keeps it from being handed out a second time.
            AsyncTimeoutQueue.head!!.next = node.next
            node.next = null
            // Mark as timed out
            node.state = 2
            return node
        }

        /**
         * Writes one trie node for entries fromIndex until toIndex, which all share their first
         * byteStringOffset bytes, and appends its subtree after it. Positions are counted in
         * 4-byte ints starting from nodeOffset, and indexes gives the value stored for each entry.
         * Runs of equal bytes are found by adjacency, so entries must be in sorted order.
         */
        @JvmStatic
        fun buildTrieRecursive(
            nodeOffset: Long,
            node: Buffer,
            byteStringOffset: Int,
            byteStrings: List<ByteString>,
            fromIndex: Int,
            toIndex: Int,
            indexes: List<Int>
        ) {
            require(fromIndex < toIndex)
            for (i in fromIndex until toIndex) {
                require(byteStrings[i].size >= byteStringOffset)
            }
            var from = fromIndex
            var fromValue = byteStrings[from]
            val toValue = byteStrings[toIndex - 1]
            var prefixIndex = -1
            // An entry that ends exactly at this offset is a prefix of the others; its index
            // becomes this node's prefix value and the entry is skipped. When there is no such
            // entry, -1 is stored.
            if (byteStringOffset == fromValue.size) {
                prefixIndex = indexes[from]
                from++
                fromValue = byteStrings[from]
            }
            if (fromValue[byteStringOffset] != toValue[byteStringOffset]) {
                // Select node: one branch per distinct byte
                var selectChoiceCount = 1
                for (i in from + 1 until toIndex) {
                    if (byteStrings[i - 1][byteStringOffset] != byteStrings[i][byteStringOffset]) {
                        selectChoiceCount++
                    }
                }
                // Children start right after this node: its 2 header ints plus one byte and one
                // target per branch. With 3 branches and the node starting at position 10,
                // children begin at 10 + 2 + 6 = 18.
                val childNodesOffset = node.size / 4 + nodeOffset + 2 + selectChoiceCount * 2
                node.writeInt(selectChoiceCount)
                node.writeInt(prefixIndex)
                for (i in from until toIndex) {
                    val rangeByte = byteStrings[i][byteStringOffset]
                    if (i == from || rangeByte != byteStrings[i - 1][byteStringOffset]) {
                        node.writeInt(rangeByte.toInt() and 0xff)
                    }
                }
                val childNodes = Buffer()
                var rangeStart = from
                while (rangeStart < toIndex) {
                    val rangeByte = byteStrings[rangeStart][byteStringOffset]
                    var rangeEnd = toIndex
                    for (i in rangeStart + 1 until toIndex) {
                        if (rangeByte != byteStrings[i][byteStringOffset]) {
                            rangeEnd = i
                            break
                        }
                    }
                    // A branch that holds a single entry ending at the next byte needs no child
                    // node, so its index is written directly.
                    if (rangeStart + 1 == rangeEnd && byteStringOffset + 1 == byteStrings[rangeStart].size) {
                        node.writeInt(indexes[rangeStart])
                    } else {
                        // The child position is negated to mark it as a pointer rather than an
                        // index; childNodes.size accounts for the sibling subtrees already
                        // written.
                        node.writeInt((childNodes.size / 4 + childNodesOffset).toInt() * -1)
                        buildTrieRecursive(
                            childNodesOffset, childNodes, byteStringOffset + 1, byteStrings, rangeStart, rangeEnd,
                            indexes
                        )
                    }
                    rangeStart = rangeEnd
                }
                // Children are appended only after every branch target has been written, which
                // matches the positions computed above.
                node.writeAll(childNodes)
            } else {
                // Scan node: shared prefix of all entries
                val min = minOf(fromValue.size, toValue.size)
                // The count is stored negated to set it apart from a select node's, followed by
                // the prefix value, the shared bytes and one target. For "ab" and "ac" at offset
                // 0, only "a" is shared, which gives -1, -1, the byte a, and a pointer to a select
                // node on b and c.
                var scanByteCount = 0
                var i = byteStringOffset
                while (i < min && fromValue[i] == toValue[i]) {
                    scanByteCount++
                    i++
                }
                // The +1 leaves room for the single target int that follows the scanned bytes.
                val childNodesOffset = node.size / 4 + nodeOffset + 2 + scanByteCount + 1L
                node.writeInt(-scanByteCount)
                node.writeInt(prefixIndex)
                val scanEnd = scanByteCount + byteStringOffset
                for (j in byteStringOffset until scanEnd) {
                    node.writeInt(fromValue[j].toInt() and 0xff)
                }
                // With one entry left, the scan must reach that entry's end, which check enforces,
                // and its index becomes the target.
                if (from + 1 == toIndex) {
                    check(scanEnd == byteStrings[from].size)
                    node.writeInt(indexes[from])
                } else {
                    val childNodes = Buffer()
                    // childNodes is still empty here, so the pointer is simply childNodesOffset,
                    // negated.
                    node.writeInt((childNodes.size / 4 + childNodesOffset).toInt() * -1)
                    buildTrieRecursive(childNodesOffset, childNodes, scanEnd, byteStrings, from, toIndex, indexes)
                    node.writeAll(childNodes)
                }
            }
        }

        /**
         * Builds the SDK configuration from literal values mixed with shared defaults from
         * TestDefaults, FeatureDefaults, LoggingDefaults, NetworkDefaults and EventDefaults. Every
         * constructor here takes positional arguments, so adding or reordering a parameter in any
         * config class means updating its call here as well.
         */
        @JvmStatic
        fun defaultConfig(): SdkConfig {
            val loggingThreadFactoryEnabled: Boolean = LoggingDefaults.DEFAULT_LOGGING_THREAD_FACTORY_ENBALED
            val generalConfig = GeneralConfig(
                "(?<=nrState=)(.*?)(?=\\W)", true, "https://api64.ipify.org?format=txt", 500, 400, 1, 3600000L,
                604800000L, true, false, false, 0, loggingThreadFactoryEnabled, false, false, false
            )
            val scheduleConfig = ScheduleConfig(
                600000L, 30L, 10000L, 2000L, 10000L, 2000L, 1, 300L, false, 10000L, 5L, 0, -1
            )
            val reportTypes = listOf<ReportType>(ReportTypes.DEFAULT, ReportTypes.EXTENDED)
            val reportConfig = ReportConfig(0, reportTypes, true)
            val latencyLevels = listOf<ThresholdLevel>(LatencyLevels.GOOD, LatencyLevels.FAIR, LatencyLevels.POOR)
            val jitterLevels = listOf<ThresholdLevel>(JitterLevels.GOOD, JitterLevels.POOR)
            val throughputLevels = listOf<ThresholdLevel>(
                ThroughputLevels.EXCELLENT, ThroughputLevels.GOOD, ThroughputLevels.FAIR, ThroughputLevels.POOR,
                ThroughputLevels.BAD
            )
            val thresholdConfig = QualityThresholdConfig(
                90, 415, 415, 95, 80, 50, "max_latency_threshold", latencyLevels, jitterLevels, throughputLevels
            )
            val speedTestConfig = SpeedTestConfig(
                5000, 10000, 5000, 5000, 4, 0L, 5000, 5, 20000, 3000, 50L, 5000, 10000, 4, 0L, 5000, 0,
                1024, 0, 1024, thresholdConfig
            )
            val videoConfigItems = listOf<VideoConfigItem>(VideoConfigItems.STANDARD, VideoConfigItems.HIGH)
            val youtubePlayerConfig = YoutubePlayerConfig(
                "https://www.youtube.com/youtubei/v1/player", "", "WEB", "2.20200720.00.02",
                "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/91.0.4472.120 Mobile Safari/537.36"
            )
            val videoBufferConfig = VideoBufferConfig(
                10000, 25000, 25000, 0.7F, 10000000L, 2000, 0, 3900000L, 160000L, 1300000L, 1500000L, 5000000L,
                5000000L, 5000000L, 10000000L, 3000L, 0L, 58000L, false, 0.97F, 1.03F
            )
            val videoConfig = VideoConfig(
                4000, 4000, 30000, 15000, 30000L, 0L, 30000L, 30000L, 30000L, videoConfigItems, 0L,
                "https://www.youtube.com/get_video_info?html5=1&c=TVHTML5&cver=7.20201028&video_id=%s", false, 3,
                youtubePlayerConfig,
                "https://consent.youtube.com/s",
                "var\\s+ytInitialPlayerResponse\\s*=\\s*(\\{.*\\});(\\s*var\\s+meta\\s*=|</script>)",
                "<input type=\"hidden\"\\sname=\"(\\w+)\"\\svalue=\"([^\"]*)\">", videoBufferConfig,
                "https://video-manifest.example/"
            )
            val extraConfig = ExtraConfig(JSONObject())
            val probeConfig = ProbeConfig(emptyList(), 30, 3, 100L, 1000L)
            val cellScanConfig = CellScanConfig(0L, 0L, 500L)
            val testSize: TestSize = TestDefaults.DEFAULT_TEST_SIZE
            val downloadServers = arrayListOf(
                DownloadServer("https://download.example/download/testfile", 25000L, 0L, testSize, -1)
            )
            val uploadServers = arrayListOf(
                UploadServer("https://upload.example/uploadfile", "PUT", 25000L, 0, 0L, testSize, -1)
            )
            val serversConfig = ThroughputServersConfig(downloadServers, uploadServers)
            val udpConfig = UdpConfig(ArrayList(), 1, 20, 10000L, 20, "udp.example")
            val icmpServers = TestDefaults.ICMP_TEST_SERVERS
            val icmpConfig = IcmpConfig(
                "www.google.com", icmpServers, 5, 10000L, 56, 1000, "", false, 200, 5000, 30, 60000, 3, 0,
                "255.255.255.255", "/128", 1, 1, false, false, false, false
            )
            val locationConfig = LocationConfig(0L, 0L, 10000L)
            val networkMode = NetworkDefaults.DEFAULT_MODE
            val networkTestConfig = NetworkTestConfig(0L, 0L, networkMode)
            val backgroundConfig = BackgroundConfig(10, 600000L, false, -1, -1)
            val features = FeatureDefaults.DEFAULT_FEATURES
            val featureConfig = FeatureConfig(features)
            val overrideConfig = OverrideConfig(null)
            val loggingMode = LoggingDefaults.DEFAULT_LOGGING_MODE
            val loggingConfig = LoggingConfig(
                loggingMode, 10, "MLVisLogs", "warning", "https://logs.example/v2/upload.php", false
            )
            val events = EventDefaults.DEFAULT_EVENTS
            val eventConfig = EventConfig(events)
            return SdkConfig(
                generalConfig, scheduleConfig, reportConfig, speedTestConfig, videoConfig, extraConfig, probeConfig,
                cellScanConfig, serversConfig, udpConfig, icmpConfig, locationConfig, networkTestConfig,
                backgroundConfig, featureConfig, overrideConfig, loggingConfig, eventConfig
            )
        }

        /**
         * Looks for another pooled HTTP/2 connection that can serve address and moves this stream
         * allocation onto it, so requests share one multiplexed connection. Returns the socket
         * that deallocate gives back, or null when no other connection fits, in which case nothing
         * changes.
         */
        @JvmStatic
        fun deduplicate(pool: ConnectionPool, address: Address, streamAllocation: StreamAllocation): Socket? {
            for (connection in pool.connections) {
                if (!connection.isEligible(address, null) || connection.http2Connection == null ||
                    connection === streamAllocation.connection()
                ) {
                    continue
                }
                // The move is allowed only while no codec is active and this allocation is the
                // sole user of its connection; any other state is an error.
                if (streamAllocation.codec != null || streamAllocation.connection.allocations.size != 1) {
                    throw IllegalStateException()
                }
                // The existing reference object is moved to the shared connection rather than a
                // new one being created.
                val onlyAllocation = streamAllocation.connection.allocations[0]
                val socket = streamAllocation.deallocate(true, false, false)
                streamAllocation.connection = connection
                connection.allocations.add(onlyAllocation)
                return socket
            }
            return null
        }

        /**
         * Storing the source string on the ByteString lets later utf8 reads return it without
         * decoding the bytes again.
         */
        @JvmStatic
        fun encodeUtf8(value: String): ByteString {
            val bytes = value.toByteArray(Charsets.UTF_8)
            val byteString = bytes.toByteString()
            byteString.utf8 = value
            return byteString
        }

        /**
         * Picks a config at random, weighted by its probability out of 100, and leaves out items
         * whose probability is zero or less. Sorted ascending, probabilities 20, 50 and 30 map to
         * cumulative limits 20, 50 and 100, so a roll of 35 selects the item with 30.
         */
        @JvmStatic
        fun selectByProbability(list: List<WeightedConfig>): WeightedConfig {
            val thresholds = HashMap<Int, WeightedConfig>()
            val candidates = ArrayList<WeightedConfig>()
            for (item in list) {
                if (item.probability > 0) {
                    candidates.add(item)
                }
            }
            // Map each cumulative probability to its config
            var cumulative = 0
            for (config in candidates.sortedWith(compareBy<WeightedConfig> { it.probability })) {
                cumulative += config.probability
                thresholds[cumulative] = config
            }
            // The roll runs from 1 to 100 inclusive. When the probabilities total less than 100, a
            // roll above the total falls through to a uniform pick from the whole list,
            // zero-probability items included; an empty list makes random throw.
            val roll = Random.Default.nextInt(100) + 1
            for ((probability, config) in thresholds.toSortedMap()) {
                if (roll <= probability) {
                    return config
                }
            }
            return list.random(Random.Default)
        }

        /**
         * Returns null for null, empty or blank input and for malformed JSON. A missing generation
         * key passes "UNKNOWN" to NetworkGeneration.fromValue, and the other fields are read
         * through the JsonUtils nullable readers.
         */
        @JvmStatic
        fun cellTowerFromJson(json: String?): CellTower? {
            var cellTower: CellTower? = null
            if (json != null && json.length != 0 && !json.isBlank()) {
                try {
                    val jsonObject = JSONObject(json)
                    val generationName = jsonObject.optString("cell_tower_network_generation", "UNKNOWN")
                    val generation = NetworkGeneration.fromValue(generationName)
                    val mcc = JsonUtils.optStringOrNull("cell_tower_mcc", jsonObject)
                    val mnc = JsonUtils.optStringOrNull("cell_tower_mnc", jsonObject)
                    val lac = JsonUtils.optIntOrNull("cell_tower_lac", jsonObject)
                    val pci = JsonUtils.optIntOrNull("cell_tower_pci", jsonObject)
                    val cid = JsonUtils.optLongOrNull("cell_tower_cid", jsonObject)
                    val bandwidth = JsonUtils.optIntOrNull("cell_tower_bandwidth", jsonObject)
                    val rfcn = JsonUtils.optIntOrNull("cell_tower_rfcn", jsonObject)
                    cellTower = CellTower(generation, mcc, mnc, lac, pci, cid, bandwidth, rfcn)
                } catch (e: JSONException) {
                    // Malformed JSON yields no cell tower
                }
            }
            return cellTower
        }

        /**
         * Binds streamAllocation to the first pooled connection eligible for address and route,
         * and adds a reference carrying the call stack trace to that connection's allocation list.
         * An allocation that already has a connection is an error, but only once an eligible
         * connection is found; if none is found, nothing changes.
         */
        @JvmStatic
        fun acquirePooledConnection(
            pool: ConnectionPool,
            address: Address,
            streamAllocation: StreamAllocation,
            route: Route?
        ) {
            for (connection in pool.connections) {
                if (!connection.isEligible(address, route)) {
                    continue
                }
                if (streamAllocation.connection != null) {
                    throw IllegalStateException()
                }
                streamAllocation.connection = connection
                connection.allocations.add(
                    StreamAllocationReference(streamAllocation, streamAllocation.callStackTrace)
                )
                break
            }
        }

        /**
         * A null options skips logging.
         */
        @JvmStatic
        fun isClassAvailable(options: SentryOptions?, className: String): Boolean {
            return loadClass(className, options?.logger) != null
        }

        /**
         * Class.forName also initializes the class, so a failing static initializer or a missing
         * native library is caught as well; each failure is logged at its own level and returns
         * null.
         */
        @JvmStatic
        fun loadClass(className: String, logger: ILogger?): Class<*>? {
            try {
                return Class.forName(className)
            } catch (e: ClassNotFoundException) {
                logger?.log(SentryLevel.DEBUG, "Class not available:" + className, e)
            } catch (e: UnsatisfiedLinkError) {
                logger?.log(SentryLevel.ERROR, "Failed to load (UnsatisfiedLinkError) " + className, e)
            } catch (e: Throwable) {
                logger?.log(SentryLevel.ERROR, "Failed to initialize " + className, e)
            }
            return null
        }

        /**
         * True only when every trigger is satisfied for task; triggers are checked in order,
         * stopping at the first that is not, and an empty list gives true.
         */
        @JvmStatic
        fun shouldRun(task: Task, triggers: List<Trigger>): Boolean {
            task.name
            for (trigger in triggers) {
                if (!trigger.isSatisfied(task)) {
                    Objects.toString(trigger.triggerType)
                    return false
                }
            }
            return true
        }
    }

    constructor(type: Int) : this()

    /** The display-info listener role (API 30+, given to app.connectivity.NetworkStateMonitor): the latest override network type, and who is told of a change. */
    @Volatile var overrideNetworkType = TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE
    var onDisplayInfo: Runnable? = null

    /**
     * Because the listener's executor is Runnable::run, this runs inline on whatever thread
     * delivers it. The field is written before onDisplayInfo runs, so the callback reads the new
     * value.
     */
    override fun onDisplayInfoChanged(displayInfo: TelephonyDisplayInfo) {
        overrideNetworkType = displayInfo.overrideNetworkType
        onDisplayInfo?.run()
    }

    /**
     * Gives Sentry an asynchronous HTTP transport with a rate limiter built from the same options
     * and gated by options.transportGate.
     */
    override fun create(options: SentryOptions, requestDetails: RequestDetails): ITransport {
        return AsyncHttpTransport(options, RateLimiter(options), options.transportGate, requestDetails)
    }

    /**
     * A failed delete counts as an error only while the file still exists, so deleting a missing
     * file succeeds silently.
     */
    fun delete(file: File) {
        if (!file.delete() && file.exists()) {
            throw IOException("failed to delete $file")
        }
    }

    /**
     * Empties directory depth first, removing each subdirectory's contents before the subdirectory
     * itself, and keeps directory itself. A null listing, as for a non-directory, raises
     * IOException.
     */
    @Throws(IOException::class)
    fun deleteContents(directory: File) {
        val files = directory.listFiles() ?: throw IOException("not a readable directory: $directory")
        for (file in files) {
            if (file.isDirectory) {
                deleteContents(file)
            }
            if (!file.delete()) {
                throw IOException("failed to delete $file")
            }
        }
    }

    /**
     * Clears the destination first so an existing file does not block renameTo; a missing
     * destination is fine, because delete allows it.
     */
    fun rename(from: File, to: File) {
        delete(to)
        if (!from.renameTo(to)) {
            throw IOException("failed to rename $from to $to")
        }
    }
}
