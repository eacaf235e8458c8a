/*
 * Runs one UDP server response test as a job and reports its latency and packet metrics as a
 * result event. execute picks the configured server closest to the device's last location, or the
 * default host, resolves it and hands a DatagramSocket to a runner that sends packets. It then
 * polls the shared socket-test object every 20 ms until the test finishes, the deadline passes or
 * a send failure is flagged. The measurements are copied into throughputResult, the latch is
 * released, BaseJob finishes the job, and createResultEvent turns the stored result into the event
 * given to the reporter.
 */
package app.throughput

import android.app.Application
import android.content.Context
import android.location.Location
import android.os.SystemClock
import app.jobresult.ThroughputResultEvent
import com.google.android.exoplayer2.JobDependencies
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory
import app.context.ContextHolder
import app.core2.LocationSource
import app.logging.AppLogger
import app.detectors.ContinuousNetworkDetector
import app.detectors.ServiceStateDetector
import app.hub.ComponentHub
import app.jobs.JobIdFactory
import app.config.ServerResponseTestConfig
import app.config.ServerLocation
import app.config.GeoLocation
import app.measure.MeasurementHelper
import app.network.state.ConnectionRepository
import app.network.state.LocationRepository
import app.receivers.EventRecorder
import app.telemetry.ServerResponseCollector
import app.telemetry.ServerResponseTaskRunner
import app.telemetry.ServerResponseSocketTest
import app.telemetry.ServerResponseResultHolder
import app.telemetry.ServerResponseStatus
import app.sdk.AndroidUtils
import app.testresult.ThroughputServerResponseResult

/**
 * Job that measures round-trip latency, jitter and packet loss against one server; the whole test
 * runs synchronously inside execute.
 */
internal class ThroughputServerResponseJob(context: Application,
                                         private val dependencies: JobDependencies,
                                         private val dateTimeRepository: MeasurementHelper,
                                         jobIdFactory: JobIdFactory,
                                         eventRecorder: EventRecorder,
                                         continuousNetworkDetector: ContinuousNetworkDetector,
                                         serviceStateDetector: ServiceStateDetector,
                                         private val locationRepository: LocationRepository,
                                         connectionRepository: ConnectionRepository) :
    BaseJob(jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector, serviceStateDetector, connectionRepository) {

    /**
     * Kept so execute can publish it to ContextHolder before the test starts.
     */
    private val context : Context = context
    override val jobType = "THROUGHPUT_SERVER_RESPONSE"
    override val jobName = "ThroughputServerResponseJob"

    /**
     * Set in execute, first to an empty result and then to the measured one; reading it before
     * execute throws UninitializedPropertyAccessException.
     */
    lateinit var throughputResult : ThroughputServerResponseResult
    /**
     * Counted down once, after throughputResult holds the measured result, so the await in execute
     * only continues once that result is stored.
     */
    private val stopLatch = CountDownLatch(1)

    /**
     * Calls BaseJob.execute first so job id, start time and connection tracking exist before the
     * test and the later finishJob and createResultEvent calls.
     */
    override fun execute(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.execute(taskId, taskName, dataEndpoint, isManualExecution)

        var config: ServerResponseTestConfig = getJobConfig().testConfig.serverResponseTestConfig
        throughputResult = ThroughputServerResponseResult()

        // The casts below read these back as primary (config), secondary (location source),
        // tertiary (measurement helper) and quaternary (thread factory).
        val hub = ComponentHub(config, locationRepository, dependencies.i as MeasurementHelper, dependencies.l as ThreadFactory)
        // The hub hands progress updates and the final result back to this job through auxiliary.
        hub.auxiliary = this

        ContextHolder.context = context
        /*-----------------------Start of Server Response Test ----------------------*/
        val emptyResult = ThroughputServerResponseResult()
        (hub.auxiliary as ThroughputServerResponseJob?)?.postProgressUpdate("START")
        // Keeps the test's locals, including the shadowing config, scoped to this block.
        run {
            // May be null; then no nearest server is chosen and the default host is used.
            val geoLocation: GeoLocation? = (hub.secondary as LocationSource).lastLocation
            val config = hub.primary as ServerResponseTestConfig
            // Returns the configured server nearest to the device, or null when locations are
            // missing, the device position is invalid or no server has a usable position.
            fun getNewServerForCurrentLocation(): ServerLocation? {
                val serverLocs: ArrayList<ServerLocation>? = config.serverLocations
                if ((serverLocs == null) || (geoLocation == null) || serverLocs.isEmpty()) {
                    return null
                }
                var selectedServer: ServerLocation? = null
                try {
                    // Android Location objects are built only so distanceTo can compute the
                    // distance.
                    val currentLoc = Location("LastDevLoc")
                    currentLoc.latitude = geoLocation.latitude
                    currentLoc.longitude = geoLocation.longitude
                    var serverLocation: Location?
                    var minDist = Double.MAX_VALUE
                    // -32768.0 marks an unavailable coordinate
                    if ((currentLoc.latitude == -32768.0) || (currentLoc.longitude == -32768.0) ||
                        !AndroidUtils.isValidLocation(currentLoc)) {
                        return null
                    }
                    for (loc in serverLocs) {
                        if(loc.latitude == -32768.0) continue
                        if(loc.longitude == -32768.0) continue
                        serverLocation = Location("Server Loc")
                        serverLocation.latitude = loc.latitude
                        serverLocation.longitude = loc.longitude
                        if (!AndroidUtils.isValidLocation(serverLocation)) {
                            continue
                        }
                        // distanceTo gives meters on the ellipsoid as a Float, widened here for
                        // comparison with minDist.
                        val dist = serverLocation.distanceTo(currentLoc).toDouble()
                        // Strict comparison keeps the first of equally distant servers; with
                        // servers at 12 km and 5 km, the 5 km one is selected.
                        if (dist < minDist) {
                            minDist = dist
                            selectedServer = loc
                        }
                    }
                } catch (e: Exception) {
                    // Keep the closest server found so far
                }
                return selectedServer
            }

            var ip: String
            val nearestServer = getNewServerForCurrentLocation()
            // ip may be a hostname; it is resolved below, which also times the DNS lookup.
            ip = if (nearestServer != null) nearestServer.host else config.defaultHost

            val serverTest = ServerResponseSocketTest()
            val testConfig = hub.primary as ServerResponseTestConfig
            val measurementHelper = hub.tertiary as MeasurementHelper
            val threadFactory = hub.quaternary as ThreadFactory
            var result: ServerResponseResultHolder
            // Object.wait below needs serverTest's monitor, otherwise it throws
            // IllegalMonitorStateException; wait releases it while sleeping.
            synchronized(serverTest) {
                // Status starts as ERROR, so any path that sets nothing else reports ERROR.
                result = ServerResponseResultHolder(testConfig.packetCount, testConfig.packetSize, testConfig.packetDelay, ip, ServerResponseStatus.ERROR.value)
                serverTest.testFinished = false
                var task = ServerResponseCollector(serverTest)
                // Single slot shared with the sender: 0 means nothing sent yet, a negative value
                // means sending failed.
                serverTest.timeSent = LongArray(1)
                var currentThread = Thread.currentThread()
                var taskFuture: Future<*>? = null
                var runner: ServerResponseTaskRunner? = null
                try {
                    // Untagged again in the finally block, whatever the outcome.
                    measurementHelper.tagThread(currentThread)
                    serverTest.socket = DatagramSocket()
                    // Receives block for at most 2000 ms instead of indefinitely.
                    serverTest.socket.soTimeout = 2000
                    // elapsedRealtime is monotonic, so wall-clock changes cannot skew the DNS
                    // time.
                    val startDns = SystemClock.elapsedRealtime()
                    var host = InetAddress.getByName(ip)
                    result.dnsLookupTime = (SystemClock.elapsedRealtime() - startDns).toInt()
                    result.serverIp = host.hostAddress
                    serverTest.prepare(testConfig.packetCount, testConfig.timeoutMs, testConfig.packetSize, threadFactory)
                    // Absolute deadline; with timeoutMs 5000 and a start at 100000 ms, polling
                    // stops at 105000 ms.
                    val timeOut = SystemClock.elapsedRealtime() + testConfig.timeoutMs
                    runner = ServerResponseTaskRunner(serverTest.socket, host, testConfig.packetCount, testConfig.packetSize, testConfig.packetDelay, task, threadFactory)
                    taskFuture = runner.start()
                    // Polls in steps of up to 20 ms until the test reports completion or a stop
                    // condition breaks out.
                    while ((!serverTest.testFinished)) {
                        val packetSent: Boolean? = (serverTest.timeSent[0] != 0L)
                        val sendFailed: Boolean? = (serverTest.timeSent[0] < 0)
                        if ((SystemClock.elapsedRealtime() >= timeOut) || sendFailed == true) {
                            if (sendFailed == true) {
                                // A slot of exactly -1 maps to ERROR; any other negative value
                                // maps to SEND_PACKET_ERROR.
                                result.status = if (serverTest.timeSent[0] != -1L) ServerResponseStatus.SEND_PACKET_ERROR.value else ServerResponseStatus.ERROR.value
                            } else {
                                // Passing the deadline counts as TIMEOUT only if a packet went
                                // out; otherwise ERROR.
                                result.status = if (packetSent == true) ServerResponseStatus.TIMEOUT.value else ServerResponseStatus.ERROR.value
                            }
                            break
                        }
                        (serverTest as java.lang.Object).wait(20)
                    }
                    // False after a break, so the status chosen in the loop is kept.
                    if (serverTest.testFinished) {
                        // Falls back to ERROR when the bundle holds no value for this key.
                        val setupError = serverTest.resultBundle.getInt("srtest_5", ServerResponseStatus.ERROR.value)
                        val rttResult = serverTest.resultBundle.getLongArray("srtest_2")
                        // A missing array or a zero first entry means no round trip was recorded,
                        // so the reported setup status is used.
                        if (rttResult == null || rttResult[0] == 0L) {
                            result.status = setupError
                        } else {
                            // RTT values were received
                            val timeReceived = serverTest.resultBundle.getIntArray("srtest_3")
                            result.setTimings(serverTest.timeSent, rttResult, timeReceived)
                            // Fills latency, jitter, loss and packet counts in result; its success
                            // flag picks COMPLETED or ERROR next.
                            ServerResponseSocketTest.computeResults(testConfig, rttResult, serverTest.timeSent, timeReceived, result)
                            result.status = if (result.success) ServerResponseStatus.COMPLETED.value else ServerResponseStatus.ERROR.value
                        }
                    }
                } catch (e: UnknownHostException) {
                    // Raised by InetAddress.getByName when ip cannot be resolved.
                    result.status = ServerResponseStatus.DNS_ERROR.value
                } catch (e: SocketException) {
                    // Raised when the DatagramSocket cannot be created or its timeout cannot be
                    // set.
                    result.status = ServerResponseStatus.SOCKET_OPEN_FAILURE.value
                } catch (e: Exception) {
                    // The status keeps its last value
                } finally {
                    // Cleanup runs on every path: test state, then the socket if still open, then
                    // the sender task and runner, then the thread tag.
                    serverTest.cleanUp()
                    if (serverTest.socket != null && !serverTest.socket.isClosed) {
                        serverTest.socket.close()
                    }
                    // false lets a running send finish rather than interrupting it.
                    taskFuture?.cancel(false)
                    runner?.stop()
                    currentThread.let { measurementHelper.untagThread(it) }
                }
            }

            // Built after the lock is released; server name and IP are joined into a single
            // address field.
            val jobResult: ThroughputServerResponseResult = ThroughputServerResponseResult(
                result.maxLatency, result.minLatency, result.averageLatency, result.medianLatency, result.latencyStdDev,
                result.jitter, result.packetsSent, result.packetsLost, result.packetLossPercent, result.packetsDiscarded, result.discardedPercent,
                AndroidUtils.joinStrings(arrayOf(result.serverName, result.serverIp)),
                result.packetsOutOfOrder, result.packetsDuplicated, result.packetsReceived, result.status, result.dnsLookupTime, result.sentTimes, result.receivedTimes, result.latencies
            )
            // Stores the result before counting down so the await in execute sees the measured
            // result.
            val listener = hub.auxiliary as ThroughputServerResponseJob?
            if (listener != null) {
                listener.throughputResult = jobResult
                listener.postProgressUpdate("STOP")
                listener.stopLatch.countDown()
            }
        }

    /*-----------------------Stop of Server Response Test ----------------------*/
        stopLatch.await()
        // Finishes the job in BaseJob before the result is logged and posted.
        super.finishJob(taskId, taskName)
        Objects.toString(throughputResult)
        AppLogger.log()
        // Posts whatever throughputResult holds after the latch opens.
        postResult(throughputResult)
    }

    /**
     * Only delegates; the synchronous test in execute is not stopped here.
     */
    override fun cancel(taskId: Long, taskName: String) {
        super.cancel(taskId, taskName)
    }

    /**
     * Nothing is posted when resultReporter is null.
     */
    private fun postResult(throughputResult : ThroughputServerResponseResult) {
        val result = createResultEvent(throughputResult, events)
        resultReporter?.onJobComplete(jobType, result)
    }

    /**
     * Combines job metadata from BaseJob with the test metrics into one event; events is passed
     * through unchanged as the last argument.
     */
    fun createResultEvent(result: ThroughputServerResponseResult, events: String): ThroughputResultEvent {
        Objects.toString(result)
        AppLogger.log()
        // The job id doubles as the measurement id of the event.
        val measurementId = jobId
        val testDevice = device
        val clientVersion = getClientVersion()
        // The time the job started (set by BaseJob.execute), the same for every event of one run.
        val testStartTime = startTime
        val userId = this.userId
        val jobType = this.jobType
        // Values reach ThroughputResultEvent by position only, so the read order below must stay
        // aligned with the constructor's parameter order.
        val maxLatency = result.maxLatency
        val minLatency = result.minLatency
        val averageLatency = result.averageLatency
        val medianLatency = result.medianLatency
        val latencyStdDev = result.latencyStdDev
        val jitter = result.jitter
        val packetsSent = result.packetsSent
        val packetsLost = result.packetsLost
        val packetLossPercent = result.packetLossPercent
        val packetsDiscarded = result.packetsDiscarded
        val discardedPercent = result.discardedPercent
        val serverAddresses = result.serverAddresses
        val packetsOutOfOrder = result.packetsOutOfOrder
        val packetsDuplicated = result.packetsDuplicated
        val packetsReceived = result.packetsReceived
        // A connection change during the job overrides the test's own status, so a COMPLETED run
        // is still reported as CONNECTION_CHANGED.
        val status = if (isConnectionChanged) ServerResponseStatus.CONNECTION_CHANGED.value else  result.status
        val dnsLookupTime = result.dnsLookupTime
        val sentTimes = result.sentTimes
        val receivedTimes = result.receivedTimes
        val latencies = result.latencies

        return ThroughputResultEvent(
            measurementId,
            testDevice,
            clientVersion,
            testStartTime,
            userId,
            jobType,
            maxLatency,
            minLatency,
            averageLatency,
            medianLatency,
            latencyStdDev,
            jitter,
            packetsSent,
            packetsLost,
            packetLossPercent,
            packetsDiscarded,
            discardedPercent,
            serverAddresses,
            packetsOutOfOrder,
            packetsDuplicated,
            packetsReceived,
            status,
            dnsLookupTime,
            sentTimes,
            receivedTimes,
            latencies,
            events
        )
    }
}
