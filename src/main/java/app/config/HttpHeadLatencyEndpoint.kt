package app.config

/** Target of the HTTP HEAD latency test. */
data class HttpHeadLatencyEndpoint(
    val url: String,
    val endpointType: Int,
    val connectionTimeoutMs: Int,
    val testTimeoutMs: Int,
    val followRedirects: Boolean
)
