package app.config

/** Upload/download throughput test settings: the server URL, how long, and how many connections. */
class ThroughputTestConfig(val serverUrl: String = "", val durationMs: Long = 5000, val connections: Int = 1)
