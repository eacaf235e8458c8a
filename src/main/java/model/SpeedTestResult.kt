package model

/** The running speed test's figures, filled in by SpeedTestJobListener as the jobs' results come. */
class SpeedTestResult {
    var measurementId: Long = 0
    var signalLevel = -1
    var ipAddress: String? = null
    var networkType = ""
    var ssid: String? = null
    var latitude = 0.0
    var longitude = 0.0
    var serverAddress: String? = null
    var hasPing = false
    var hasDownload = false
    var hasUpload = false
    /** Latency in ms. */
    var pingMs = 0L
    /** Speeds in bits per second, durations in ms. */
    var downloadSpeed = 0.0
    var downloadDuration = 0.0
    var downloadBytes = 0L
    var uploadSpeed = 0.0
    var uploadDuration = 0.0
    var uploadBytes = 0L
}
