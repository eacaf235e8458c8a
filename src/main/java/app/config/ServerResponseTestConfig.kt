package app.config

/**
 * Server-response (UDP latency) test settings: the servers by location, the host used when none is
 * nearer, and the packets (count, size in bytes, delay between sends and the whole test's timeout,
 * both in milliseconds).
 */
class ServerResponseTestConfig(
    val serverLocations: ArrayList<ServerLocation>? = null,
    val defaultHost: String = "",
    val packetCount: Int = 10,
    val packetSize: Int = 64,
    val packetDelay: Int = 20,
    val timeoutMs: Int = 5000
)
