package app.config

/** Log-export settings: size and context limits, report name, write threshold and upload URL. */
data class UploadConfig(
    val hardFileSizeLimitBytes: Int,
    val contextMaximumCount: Int,
    val reportName: String,
    val logLevelWriteThreshold: String,
    val exportUrl: String,
    val isEnabled: Boolean
)
