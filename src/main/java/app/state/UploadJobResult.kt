package app.state

/** The upload job's reported result: ids, the test's figures, its samples and errors (JSON) and the run's events. */
data class UploadJobResult(
    val testId: String,
    val clientId: String?,
    val sessionId: String,
    val timestamp: Long,
    val deviceId: String?,
    val testType: String,
    val aggAverageThroughput: Double?,
    val aggMaxThroughput: Double?,
    val serverAddress: String?,
    val testStartTime: Long?,
    val testEndTime: Long?,
    val responseStatus: Int?,
    val sentCount: Long?,
    val receivedCount: Long?,
    val networkType: String?,
    val networkProvider: String?,
    val measurements: String?,
    val errors: String?,
    val testReason: String
)
