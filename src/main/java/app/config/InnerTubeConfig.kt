package app.config

/** Player endpoint settings used to resolve video streams; userAgent is optional. */
data class InnerTubeConfig(
    val url: String,
    val key: String,
    val clientName: String,
    val clientVersion: String,
    val userAgent: String?
)
