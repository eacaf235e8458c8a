package model

/** When a result counts as "rocket speed": minimum download and upload, maximum latency. */
data class RocketConfig(val enabled: Boolean, val minimumDownloadKb: Long, val minimumUploadKb: Long, val maximumLatencyMs: Long)
