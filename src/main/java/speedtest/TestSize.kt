package speedtest

/** Size class of a throughput test. */
enum class TestSize { SMALL, MEDIUM, LARGE }
