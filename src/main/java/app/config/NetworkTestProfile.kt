package app.config

/** A voice/UDP network test profile. */
data class NetworkTestProfile(
    val iterations: Int,
    val delay: Int,
    val payload: Int,
    val protocol: Int,
    val durationLimit: Int,
    val testSessionId: Int,
    val fps: Int,
    val testName: String,
    val url: String
)
