package app.udp

import android.os.SystemClock
import app.connection.ConnectionDetailsFetcher
import app.database.statement.EventRecorder
import app.jobs.JobIdFactory
import app.measure.MeasurementHelper
import app.network.detector.ContinuousNetworkDetector
import app.network.detector.ServiceStateDetector
import app.network.state.ConnectionRepository
import app.telemetry.DispatchHelper
import app.telemetry.ServerResponseStatus
import app.throughput.BaseJob
import java.net.DatagramPacket
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.channels.DatagramChannel
import java.util.concurrent.FutureTask
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import throughput.ThroughputController
import udp.UdpClient
import udp.UdpListener

/**
 * The UDP test (THROUGHPUT_UDP): [UdpSendJob] sends the task's udp config's packets, intervalMs
 * apart, to the UDP echo server at its host (port: the speed.server.udp.port setting, 8095), while a
 * receiving thread takes the echoes until every packet is back or timeoutMs has passed. Both go into
 * the results grid of a [UdpClient] through DispatchHelper's UDP role: one row per packet, the send
 * time it carries and its receive time (wall-clock ns, to the millisecond). The result: packets
 * sent, received and lost, and the round trips.
 */
class ThroughputUdpJob(
    dateTimeRepository: MeasurementHelper,
    jobIdFactory: JobIdFactory,
    eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: ServiceStateDetector,
    connectionRepository: ConnectionRepository
) : BaseJob(jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector, serviceStateDetector, connectionRepository),
    SendConfig.Listener, UdpClient.Events, ThroughputController.Reporter {
    override val jobType = "THROUGHPUT_UDP"
    override val jobName = "ThroughputUdpJob"

    private val sent = ArrayList<udp.UdpPacket>()

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.execute(taskId, taskName, dataEndpoint, isManualExecution)
        val config = config.testConfig.udpConfig
        synchronized(sent) { sent.clear() }
        val begin = System.nanoTime()
        var ended = ServerResponseStatus.COMPLETED
        val controller = ThroughputController(config, this)
        val channel = DatagramChannel.open()
        val client = UdpClient(channel, UdpClient.Config(2), UdpClient.Manager(controller), this, config.packetCount)
        val listener: UdpListener = DispatchHelper(client, 30)
        val status = try {
            channel.connect(InetSocketAddress(config.host, Integer.getInteger("speed.server.udp.port", 8095)))
            controller.running = true
            val sessionId = ByteArray(4).also { UdpPacket.random.nextBytes(it) }
            // A packet holds at least its header: the session id, then 21 bytes.
            val params = SendConfig.Params(jobId.toInt(), Math.max(config.packetSize, sessionId.size + 21), false)
            val sendConfig = SendConfig(TimeUnit.MILLISECONDS.toNanos(config.intervalMs.toLong()), params, sessionId, channel, this)
            val executor = ScheduledThreadPoolExecutor(1).apply { executeExistingDelayedTasksAfterShutdownPolicy = false }
            val sender = FutureTask(UdpSendJob(sendConfig, executor, config.packetCount, ConnectionDetailsFetcher(sendConfig),
                SystemClock.elapsedRealtimeNanos()), null)
            sendConfig.future = sender
            executor.execute(sender)
            Thread({
                listener.startReceiving()
                val echoes = ArrayList<udp.UdpPacket>()
                val rows = HashSet<Int>()
                val buffer = ByteArray(65535)
                try {
                    while (rows.size < config.packetCount) {
                        val left = config.timeoutMs - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - begin)
                        if (left <= 0) throw SocketTimeoutException()
                        channel.socket().soTimeout = left.toInt()
                        val datagram = DatagramPacket(buffer, buffer.size)
                        channel.socket().receive(datagram)
                        val row = ByteBuffer.wrap(buffer, sessionId.size, 2).short.toInt() and 0xffff
                        if (row >= config.packetCount) continue
                        val echo = udp.UdpPacket(row, 1, TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis()))
                        rows.add(row)
                        echoes.add(echo)
                        listener.onPingProgress(echo)
                    }
                } catch (e: SocketTimeoutException) {
                    ended = ServerResponseStatus.TIMEOUT
                    listener.onTimeout()
                } catch (e: Exception) {
                    ended = ServerResponseStatus.ERROR
                    listener.onError(e)
                }
                // Sends still due are dropped; the one running finishes, so each echoed packet has its send time.
                executor.shutdown()
                executor.awaitTermination(1, TimeUnit.SECONDS)
                listener.storeResults(ArrayList(synchronized(sent) { sent + echoes }))
            }, "udp-receive").start()
            client.latch.await()
            ended
        } catch (e: java.nio.channels.UnresolvedAddressException) {
            ServerResponseStatus.DNS_ERROR
        } catch (e: Exception) {
            reportError(e)
            ServerResponseStatus.ERROR
        }
        controller.running = false
        listener.onSocketClosed()
        channel.close()
        finishJob(taskId, taskName)
        val latencies = (0 until config.packetCount).mapNotNull { row ->
            val send = client.results[2 * row] as Long?
            val echo = client.results[2 * row + 1] as Long?
            if (send != null && echo != null) (echo - send) / 1e6 else null
        }
        val packetsSent = (0 until config.packetCount).count { client.results[2 * it] != null }
        val packetsReceived = (0 until config.packetCount).count { client.results[2 * it + 1] != null }
        resultReporter?.onJobComplete(jobType, UdpTestResult(
            if (isConnectionChanged) ServerResponseStatus.CONNECTION_CHANGED.value else status.value, config.host,
            packetsSent, packetsReceived, packetsSent - packetsReceived, latencies.minOrNull(), latencies.average().takeIf { latencies.isNotEmpty() },
            latencies.maxOrNull(), JSONArray(latencies).toString(), events
        ))
    }

    override fun onPacket(packet: UdpPacket?) {
        if (packet != null) synchronized(sent) { sent.add(udp.UdpPacket(packet.sequence, 0, packet.timestampNanos)) }
    }

    override fun onError(e: Exception) = reportError(e)

    override fun onComplete(packets: List<UdpPacket?>) = postProgressUpdate("SENT")

    override fun send(name: String, value: Any?) = postProgressUpdate(name)

    override fun sendError(e: Exception) = reportError(e)

    /** An echo came back (a progress record of the controller). */
    override fun reportProgress(jobConfig: Any?, record: Any) = postProgressUpdate("ECHO")
}

/** The UDP test's figures: packets sent, echoed and lost, the round trips in ms (each, as a JSON array) and the run's events. */
data class UdpTestResult(
    val status: Int,
    val serverAddress: String,
    val packetsSent: Int,
    val packetsReceived: Int,
    val packetsLost: Int,
    val minLatency: Double?,
    val averageLatency: Double?,
    val maxLatency: Double?,
    val latencies: String,
    val events: String
)
