/*
 * Runs one ICMP measurement job. It pings a configured server with the system ping binary and
 * parses round-trip times, packet counts, loss and packet size from the text output, can run a
 * hop-by-hop traceroute, and packs the figures into an IcmpJobResult. execute calls runIcmpTest on
 * the same thread; that method stores its result through the test's listener and releases
 * resultLatch, after which execute finishes the job and hands the record from buildRecord to
 * resultReporter. The ping and trace steps share static flags, a process and a timeout runnable on
 * ServerResponseSocketTest, so two runs at once would see each other's state.
 */
package app.throughput

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.command.CommandParts
import app.config.IcmpTestConfig
import app.database.statement.EventRecorder
import app.icmp.PingCommandBuilder
import app.icmp.PingThread
import app.icmp.RandomProvider
import app.icmp.ServerResponseSocketTest
import app.icmp.ServerResponseStatus
import app.icmp.TracerouteHop
import app.job.JobIdFactory
import app.log.Logger
import app.measure.IcmpTestResult
import app.measure.MeasurementHelper
import app.network.NetworkUtils
import app.network.detector.ContinuousNetworkDetector
import app.network.detector.ServiceStateDetector
import app.network.state.ConnectionRepository
import app.result.IcmpJobResult
import app.test.IcmpTest
import app.util.AppContextHolder
import com.google.android.exoplayer2.JobDependencies
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.Inet6Address
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.regex.Pattern

/**
 * Hands the job id factory, event recorder, measurement helper and the network and connection
 * detectors to BaseJob. It keeps the application as its context, along with the dependencies and
 * the helper, for use in the ping step.
 */
class IcmpTestJob(
    application: Application,
    dependencies: JobDependencies,
    dateTimeRepository: MeasurementHelper,
    jobIdFactory: JobIdFactory,
    eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: ServiceStateDetector,
    connectionRepository: ConnectionRepository
) : BaseJob(
    jobIdFactory,
    eventRecorder,
    dateTimeRepository,
    continuousNetworkDetector,
    serviceStateDetector,
    connectionRepository
) {
    private val appContext: Context = application
    override val jobType: String = "THROUGHPUT_ICMP"
    private val dependencies: JobDependencies = dependencies
    /**
     * Set to a placeholder at the start of each execute, then replaced by runIcmpTest through the
     * listener before the latch is released.
     */
    private lateinit var icmpTestResult: IcmpTestResult
    private val dateTimeRepository: MeasurementHelper = dateTimeRepository
    override val jobName: String = "IcmpJob"
    /**
     * With a count of 1, the single countDown in runIcmpTest releases execute. A CountDownLatch
     * cannot be reset, so a second execute on the same instance would not wait at all.
     */
    private val resultLatch =
        CountDownLatch(1)

    @Throws(IOException::class, InterruptedException::class, JSONException::class)
    override fun execute(
        taskId: Long,
        taskName: String,
        dataEndpoint: String,
        isManualExecution: Boolean
    ) {
        super.execute(
            taskId,
            taskName,
            dataEndpoint,
            isManualExecution
        )
        // Each run rebuilds the result from the current task config.
        val icmpConfig: IcmpTestConfig = getTaskConfig().testConfig.icmpTestConfig
        icmpTestResult = IcmpTestResult()

        val icmpTest = IcmpTest(icmpConfig, dependencies.m as MeasurementHelper)
        // runIcmpTest finds the job to report to through this listener; if it were left null, the
        // latch would never be counted down and execute would block.
        icmpTest.listener = this
        runIcmpTest(appContext, icmpTest)

        // runIcmpTest has already returned by this point and has counted the latch down, so this
        // returns at once in the normal path.
        resultLatch.await()
        finishJob(taskId, taskName)
        Logger.log()
        // events comes from BaseJob and is copied unchanged into the record.
        val record = buildRecord(icmpTestResult, events)
        val finalReporter = resultReporter
        if (finalReporter != null) {
            finalReporter.onJobComplete(jobType, record)
        }
    }

    @Throws(JSONException::class)
    private fun runIcmpTest(
        context: Context,
        icmpTest: IcmpTest
    ) {
        // Later isWifi calls in the ping and trace steps read the context from this holder.
        AppContextHolder.context = context
        val config = icmpTest.config as IcmpTestConfig
        val helper = icmpTest.dateTimeRepository as MeasurementHelper
        val echoCount = config.echoCount
        val echoSize = config.echoSize
        val echoInterval = config.echoInterval
        val testLabel = config.testLabel

        // A non-empty servers list wins over the single server: one entry is picked at random, and
        // an empty list keeps config.server.
        var server: String? = config.server
        if (config.servers.size > 0) {
            val size = config.servers.size
            val index = RandomProvider.random.nextInt(size)
            server = config.servers[index] as String
        }

        val sdkInt = Build.VERSION.SDK_INT
        var hostAddress: String? = null
        val status: Int
        var maxRtt: Double? = null
        var minRtt: Double? = null
        var avgRtt: Double? = null
        var packetsSent: Double? = null
        var packetsLost: Double? = null
        var packetLoss: Double? = null
        var packetSize: Int? = null
        var isIpv6 = false
        var dnsFailed = false
        // Name resolution is skipped on API 28, so hostAddress stays null there until it is read
        // back from the ping output further down.
        if (sdkInt != Build.VERSION_CODES.P) {
            try {
                val address = InetAddress.getByName(server)
                hostAddress = address.hostAddress
                isIpv6 = address is Inet6Address
            } catch (e: Exception) {
                dnsFailed = true
            }
        }

        if (dnsFailed) {
            // If DNS fails, no ping runs and all the ping figures stay null. Only the status and
            // the server addresses are reported, plus traceroute data if it is enabled.
            status = ServerResponseStatus.DNS_ERROR.value
            hostAddress = null
        } else {
            // On API 28 the host name is handed to ping unresolved
            val target = if (sdkInt != Build.VERSION_CODES.P) hostAddress else server
            // Resets the shared flags before each run. A finished flag left over from an earlier
            // run would end the read loop after the first chunk with no output, and a stale
            // timedOut would turn an error into TIMEOUT.
            ServerResponseSocketTest.finished = false
            ServerResponseSocketTest.timedOut = false
            val commandBuilder = PingCommandBuilder()
            (commandBuilder.command as CommandParts).binary =
                String.format(Locale.ENGLISH, "/system/bin/ping%s", if (isIpv6) "6" else "")
            (commandBuilder.command as CommandParts).destination = String.format(Locale.ENGLISH, " %s", target)
            // applyConfig supplies the count, interval, size, extra and timeout options. Only the
            // destination gets its leading space here; the other parts are joined exactly as
            // given.
            commandBuilder.applyConfig(config)
            val parts = commandBuilder.command as CommandParts
            val extraOption = parts.extraOption as String?
            val commandLine = StringBuilder()
                .append(parts.binary as String?)
                .append(parts.countOption as String?)
                .append(parts.intervalOption as String?)
                .append(parts.sizeOption as String?)
                .append(extraOption ?: "")
                .append(parts.timeoutOption as String?)
                .append(parts.destination as String?)
                .toString()

            // Output stays null on failure or when the timeout task has already finished the run
            var output: String? = null
            var handler: Handler? = null
            var reader: BufferedReader? = null
            try {
                // If PingThread has no handler, the !! throws into the empty catch. Output then
                // stays null and the status falls through to ERROR or TIMEOUT.
                PingThread.start(helper)
                val looper: Looper? = PingThread.handler?.looper
                handler = Handler(looper!!)
                // The timeout runnable goes to the ping thread's looper, so it can fire while this
                // thread is blocked in read.
                handler.postDelayed(ServerResponseSocketTest.timeoutRunnable, config.pingTimeoutMs.toLong())
                val process = Runtime.getRuntime().exec(commandLine)
                ServerResponseSocketTest.process = process
                reader = BufferedReader(InputStreamReader(process.inputStream, "UTF-8"))
                val chunk = CharArray(4096)
                val buffer = StringBuffer()
                while (true) {
                    val read = reader.read(chunk)
                    // On end of stream, this thread keeps the buffer as output only if the
                    // finished flag was not already set; whichever side sets it first decides
                    // whether the output is used.
                    if (read <= 0) {
                        if (!ServerResponseSocketTest.finished) {
                            ServerResponseSocketTest.finished = true
                            output = buffer.toString()
                        }
                        break
                    }
                    buffer.append(String(chunk, 0, read))
                    // If the flag gets set while chunks are still arriving, reading stops and
                    // output stays null.
                    if (ServerResponseSocketTest.finished) {
                        break
                    }
                }
            } catch (e: Exception) {
            } finally {
                // Removing the callback and destroying the process sit in their own try, so a
                // failure there still lets the reader close.
                try {
                    handler?.removeCallbacks(ServerResponseSocketTest.timeoutRunnable)
                    ServerResponseSocketTest.process?.destroy()
                } catch (e: Exception) {
                }
                try {
                    reader?.close()
                } catch (e: Exception) {
                }
            }
            Logger.log()

            var rtts: Array<Double?>? = null
            if (output != null) {
                try {
                    // Example: "min/avg/max/mdev = 10.0/20.0/30.0/" gives 5.0, 10.0 and 15.0,
                    // because each value is divided by 2. A zero or unparsable value is stored as
                    // -32768.
                    val matcher = Pattern.compile("min/avg/max/mdev\\s=\\s([^/]*)/([^/]*)/([^/]*)/").matcher(output)
                    if (matcher.find()) {
                        val values = arrayOfNulls<Double>(3)
                        rtts = values
                        for (group in 0 until matcher.groupCount()) {
                            var value: Double
                            try {
                                value = matcher.group(group + 1).toDouble() / 2.0
                                if (value == 0.0) {
                                    value = -32768.0
                                }
                            } catch (e: Exception) {
                                value = -32768.0
                            }
                            values[group] = value
                        }
                    }
                } catch (e: Exception) {
                }
            }

            var transmitted = -32768
            var lost = -32768
            var loss = -32768
            if (output != null) {
                try {
                    // Example: "4 packets transmitted, 3 received, 25% packet loss" gives
                    // transmitted 4, lost 1 and loss 25. With no "received" match, received counts
                    // as 0 and lost equals transmitted.
                    val sentMatcher = Pattern.compile("(\\d+)\\spackets\\stransmitted").matcher(output)
                    transmitted = if (sentMatcher.find()) sentMatcher.group(1).toInt() else -32768
                    try {
                        val receivedMatcher = Pattern.compile("(\\d+)\\sreceived").matcher(output)
                        val received = if (receivedMatcher.find()) receivedMatcher.group(1).toInt() else 0
                        val lossMatcher = Pattern.compile("([0-9]+)%\\spacket\\sloss").matcher(output)
                        loss = if (lossMatcher.find()) lossMatcher.group(1).toInt() else -32768
                        // lost is only derived when transmitted was found and is positive;
                        // otherwise it keeps -32768.
                        if (transmitted > 0 && received >= 0) {
                            lost = transmitted - received
                        }
                    } catch (e: Exception) {
                        loss = -32768
                        lost = -32768
                    }
                } catch (e: Exception) {
                    transmitted = -32768
                }
            }

            // The array is always created with three slots, so a match on the summary line is
            // enough for COMPLETED. Index 0 is min, 1 is avg and 2 is max.
            if (rtts != null && rtts.size == 3) {
                status = ServerResponseStatus.COMPLETED.value
                maxRtt = rtts[2]
                minRtt = rtts[0]
                avgRtt = rtts[1]
                if (config.tracerouteEnabled) {
                    // The result of this check is not used here
                    NetworkUtils.isWifi(AppContextHolder.context)
                }
            } else {
                // TIMEOUT is chosen only if the shared timedOut flag was set during this run; any
                // other missing summary is ERROR.
                status = if (ServerResponseSocketTest.timedOut) {
                    ServerResponseStatus.TIMEOUT.value
                } else {
                    ServerResponseStatus.ERROR.value
                }
            }

            // On API 28 the address comes from the text inside the first pair of parentheses in
            // the output, with -32768 when there is no output or no match.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                hostAddress = if (output != null) {
                    try {
                        val matcher = Pattern.compile("[^(]*\\(([^)]*)\\)").matcher(output)
                        if (matcher.find()) matcher.group(1) else "-32768"
                    } catch (e: Exception) {
                        "-32768"
                    }
                } else {
                    "-32768"
                }
            }

            // The TTL is parsed but not reported
            if (output != null) {
                try {
                    val ttlMatcher = Pattern.compile("ttl=(\\d+)\\s").matcher(output)
                    if (ttlMatcher.find()) {
                        ttlMatcher.group(1).toInt()
                    }
                } catch (e: Exception) {
                }
            }

            var size = -32768
            if (output != null) {
                // For IPv4 the second number in "N(M) bytes of" is taken, so "64(84) bytes of"
                // gives 84. For IPv6 the number before "data bytes" is used, so 56 becomes 104.
                val sizePattern = if (isIpv6) ".(\\d+)\\sdata\\sbytes" else "\\d+\\((\\d+)\\)\\sbytes\\sof"
                try {
                    val matcher = Pattern.compile(sizePattern).matcher(output)
                    if (matcher.find()) {
                        size = matcher.group(1).toInt()
                        if (isIpv6) {
                            // ping6 reports the payload size only
                            size += 48
                        }
                    }
                } catch (e: Exception) {
                    size = -32768
                }
            }
            // These are set only on the non-DNS-failure path, so they stay null when resolution
            // failed.
            packetSize = size
            packetsSent = transmitted.toDouble()
            packetsLost = lost.toDouble()
            packetLoss = loss.toDouble()
        }

        val traceConfig = icmpTest.config as IcmpTestConfig
        var tracerouteStatus: Int? = null
        var tracerouteHops: String? = null
        var tracerouteTtl: Int? = null
        // The bundle serves as a holder for status, hop list and final TTL. If DNS fails, only the
        // status is put, so the hop list and TTL come out null.
        if (traceConfig.tracerouteEnabled) {
            val bundle = Bundle()
            var traceIpv6 = false
            var resolved = true
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
                try {
                    // A null hostAddress, as after a failed lookup, throws here and is recorded as
                    // DNS_ERROR. On API 28 this check is skipped, so the trace always proceeds.
                    traceIpv6 = InetAddress.getByName(hostAddress ?: throw UnknownHostException(server)) is Inet6Address
                } catch (e: Exception) {
                    bundle.putInt("ttqos_9", ServerResponseStatus.DNS_ERROR.value)
                    resolved = false
                }
            }
            if (resolved) {
                val hops = ArrayList<TracerouteHop>()
                var ttl = 1
                var reached = false
                var duplicate = false
                try {
                    val useResolved = traceConfig.traceResolvedAddress
                    val allowDuplicates = traceConfig.allowDuplicateNodes
                    val hopOption: Boolean?
                    val startTtl: Int
                    // Wi-Fi and cellular each have their own start TTL and hop option.
                    if (NetworkUtils.isWifi(AppContextHolder.context)) {
                        hopOption = traceConfig.wifiHopOption
                        startTtl = traceConfig.wifiStartTtl
                    } else {
                        hopOption = traceConfig.cellularHopOption
                        startTtl = traceConfig.cellularStartTtl
                    }
                    // Traces either the resolved address or the original name. Either way, arrival
                    // is judged by comparing each hop with hostAddress.
                    val target = if (useResolved) hostAddress else server
                    // This reuses the looper and timeout task from the ping step. If either is
                    // unavailable, the outer catch resets ttl to 1, and the status becomes ERROR
                    // unless a timeout was recorded. A timeout of the ping step is not one of the
                    // trace, so the flag is reset first.
                    ServerResponseSocketTest.timedOut = false
                    val looper: Looper? = PingThread.handler?.looper
                    val traceHandler = Handler(looper!!)
                    val timeoutTask = ServerResponseSocketTest.timeoutRunnable
                    traceHandler.postDelayed(timeoutTask, traceConfig.tracerouteTimeoutMs.toLong())
                    ttl = startTtl
                    var previous = "-32768"
                    try {
                        // Probes one TTL at a time from startTtl up to tracerouteMaxTtl. A null
                        // hop is skipped but still advances the TTL.
                        while (ttl <= traceConfig.tracerouteMaxTtl) {
                            val hop = ServerResponseSocketTest.traceHop(target, traceIpv6, traceConfig, ttl, hopOption)
                            if (hop != null) {
                                val address = hop.address
                                // Two consecutive hops with the same address end the trace as
                                // reached, with the TTL stepped back by one, unless duplicates are
                                // allowed. When they are allowed, the hop is kept and the
                                // duplicate flag is set.
                                if (previous != "-32768" && previous == address) {
                                    if (!allowDuplicates) {
                                        ttl--
                                        reached = true
                                        break
                                    }
                                    duplicate = true
                                }
                                hops.add(hop)
                                // Reaching the resolved host address stops the trace with ttl at
                                // the hop that matched.
                                if (hostAddress!! == address) {
                                    reached = true
                                    break
                                }
                                previous = address
                            }
                            if (ServerResponseSocketTest.timedOut) {
                                break
                            }
                            ttl++
                        }
                    } catch (e: Exception) {
                        // A probe failure ends the loop as not reached with ttl still within
                        // range, which maps to ERROR below unless a timeout was recorded.
                        reached = false
                    }
                    // The timeout callback is removed however the loop ended.
                    try {
                        traceHandler.removeCallbacks(ServerResponseSocketTest.timeoutRunnable)
                    } catch (e: Exception) {
                    }
                } catch (e: Exception) {
                    ttl = 1
                    reached = false
                    duplicate = false
                }

                // Checked in order: timeout, then the loop running past max TTL, then arrival,
                // else ERROR. Example: with max 30 and no match, ttl ends at 31, so the status is
                // TTL_EXCEEDED and 31 is reported.
                if (ServerResponseSocketTest.timedOut) {
                    bundle.putInt("ttqos_9", ServerResponseStatus.TIMEOUT.value)
                } else if (!reached && ttl > traceConfig.tracerouteMaxTtl) {
                    if (duplicate) {
                        bundle.putInt("ttqos_9", ServerResponseStatus.TRACEROUTE_DUPLICATE_NODE_TTL_EXCEEDED.value)
                    } else {
                        bundle.putInt("ttqos_9", ServerResponseStatus.TRACEROUTE_TTL_EXCEEDED.value)
                    }
                } else if (reached) {
                    if (duplicate) {
                        bundle.putInt("ttqos_9", ServerResponseStatus.TRACEROUTE_DUPLICATE_NODE_COMPLETED.value)
                    } else {
                        bundle.putInt("ttqos_9", ServerResponseStatus.COMPLETED.value)
                    }
                } else {
                    bundle.putInt("ttqos_9", ServerResponseStatus.ERROR.value)
                }

                // Each hop becomes an object with hop_number, ip_address and packet_count, and the
                // list is stored as a JSON string.
                val array = JSONArray()
                try {
                    for (hop in hops) {
                        val item = JSONObject()
                        item.put("hop_number", hop.hopNumber)
                        item.put("ip_address", hop.ipAddress())
                        item.put("packet_count", hop.packetCount)
                        array.put(item)
                    }
                } catch (e: JSONException) {
                }
                bundle.putString("ttqos_8", array.toString())
                bundle.putInt("ttqos_7", ttl)
            }
            // The hop JSON is parsed and serialized again before it goes into the result.
            tracerouteStatus = bundle.getInt("ttqos_9", ServerResponseStatus.COMPLETED.value)
            val hopsJson = bundle.getString("ttqos_8", null)
            tracerouteHops = if (hopsJson != null) JSONArray(hopsJson).toString() else null
            tracerouteTtl = if (bundle.containsKey("ttqos_7")) bundle.getInt("ttqos_7") else null
        }

        // The server and address are joined as "[server,address]". A null value or one containing
        // a bracket or comma becomes -32768 so the pair keeps exactly two fields.
        if (server == null || server.matches(Regex(".*[\\[,\\]].*"))) {
            server = "-32768"
        }
        val serverAddresses = "[" + server + "," +
            (if (hostAddress != null && !hostAddress.matches(Regex(".*[\\[,\\]].*"))) hostAddress else "-32768") + "]"
        // Counts pass through toInt, so a -32768 placeholder stays -32768, and null stays null
        // after a DNS failure.
        val sentCount = packetsSent?.toInt()
        val lostCount = packetsLost?.toInt()
        val reportConfig = icmpTest.config as IcmpTestConfig
        val result = IcmpTestResult(
            echoCount,
            echoSize,
            echoInterval,
            testLabel,
            status,
            serverAddresses,
            maxRtt, minRtt, avgRtt,
            sentCount, lostCount, packetLoss, packetSize,
            tracerouteStatus,
            tracerouteHops, tracerouteTtl,
            reportConfig.tracerouteProbeCount,
            reportConfig.tracerouteProbeSize,
            reportConfig.tracerouteMaxTtl,
            reportConfig.tracerouteHopTimeoutMs,
            reportConfig.tracerouteNetmaskLength
        )
        // The listener was set in execute; storing the result before countDown makes it visible to
        // execute once the wait ends.
        val listener = icmpTest.listener as IcmpTestJob?
        if (listener != null) {
            listener.icmpTestResult = result
            listener.resultLatch.countDown()
        }
    }

    /**
     * Combines the job's identity fields from BaseJob with the test figures and the events string,
     * stamped with the wall-clock time when the record is built.
     */
    fun buildRecord(result: IcmpTestResult, events: String): IcmpJobResult {
        Logger.log()
        val id = jobId
        val taskId = this.taskId
        val name = taskName
        val current = System.currentTimeMillis()
        val endpoint = this.dataEndpoint
        val type = jobType

        val echoCount = result.echoCount
        val echoSize = result.echoSize
        val echoInterval = result.echoInterval
        val testLabel = result.testLabel

        // A connection change during the job replaces both the ping and traceroute statuses with
        // CONNECTION_CHANGED, while the measured figures are kept.
        val status = if (this.connectionChanged) ServerResponseStatus.CONNECTION_CHANGED.value else result.status
        val serverAddresses = result.serverAddresses
        val maxRtt = result.maxRtt
        val minRtt = result.minRtt
        val avgRtt = result.avgRtt

        val packetsSent = result.packetsSent
        val packetsLost = result.packetsLost
        val packetLossPercent = result.packetLossPercent
        val packetSize = result.packetSize

        val tracerouteStatus =
            if (this.connectionChanged) ServerResponseStatus.CONNECTION_CHANGED.value else result.tracerouteStatus
        val tracerouteHops = result.tracerouteHops
        val tracerouteTtl = result.tracerouteTtl
        val probeCount = result.tracerouteProbeCount

        val probeSize = result.tracerouteProbeSize
        val maxTtl = result.tracerouteMaxTtl
        val hopTimeout = result.tracerouteHopTimeoutMs
        val netmaskLength = result.tracerouteNetmaskLength

        return IcmpJobResult(
            id, taskId, name, current, endpoint, type,
            echoCount, echoSize, echoInterval, testLabel, status, serverAddresses, maxRtt, minRtt, avgRtt,
            packetsSent, packetsLost, packetLossPercent, packetSize, tracerouteStatus, tracerouteHops,
            tracerouteTtl, events,
            probeCount, probeSize, maxTtl, hopTimeout, netmaskLength
        )
    }

    /**
     * Adds nothing to BaseJob's cancel. It does not release resultLatch or stop a running ping
     * process.
     */
    override fun cancel(taskId: Long, taskName: String) {
        super.cancel(taskId, taskName)
    }
}
