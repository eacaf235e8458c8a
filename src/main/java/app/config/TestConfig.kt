/*
 * Holds the download, upload and latency server lists, a server selection method string, and
 * latency thresholds: one general value plus variants named for 2g through 4g.
 */
package app.config

data class TestConfig(
    val serverSelectionLatencyThreshold: Int,
    val serverSelectionLatencyThreshold2g: Int,
    val serverSelectionLatencyThreshold2gp: Int,
    val serverSelectionLatencyThreshold3g: Int,
    val serverSelectionLatencyThreshold3gp: Int,
    val serverSelectionLatencyThreshold4g: Int,
    val serverSelectionMethod: String,
    val downloadServers: List<TestServer>,
    val uploadServers: List<TestServer>,
    val latencyServers: List<TestServer>
)
