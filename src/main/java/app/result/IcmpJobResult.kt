package app.result

import job.TaskResultInput

/** The ICMP job's reported result: the job and task, the ping figures, the traceroute and the run's events. */
data class IcmpJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val timeOfResult: Long,
    override val dataEndpoint: String,
    override val jobType: String,
    val echoCount: Int,
    val echoSize: Int,
    val echoInterval: Double,
    val testLabel: String,
    val status: Int,
    val serverAddresses: String,
    val maxRtt: Double?,
    val minRtt: Double?,
    val avgRtt: Double?,
    val packetsSent: Int?,
    val packetsLost: Int?,
    val packetLossPercent: Double?,
    val packetSize: Int?,
    val tracerouteStatus: Int?,
    val tracerouteHops: String?,
    val tracerouteTtl: Int?,
    val events: String,
    val tracerouteProbeCount: Int,
    val tracerouteProbeSize: Int,
    val tracerouteMaxTtl: Int,
    val tracerouteHopTimeoutMs: Long,
    val tracerouteNetmaskLength: Int
) : TaskResultInput()
