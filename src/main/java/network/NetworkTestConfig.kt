package network

/** Network-test timing: start delay, interval (ms) and mode. */
data class NetworkTestConfig(val delayMs: Long, val intervalMs: Long, val mode: Int)
