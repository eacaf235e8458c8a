package results

/** A stored job result, as SpeedTestUtils.parseTaskResult reads it from JSON. */
data class TaskResult(
    val id: Long,
    val taskId: Long,
    val timeOfResultSeconds: Long,
    val taskName: String,
    val jobType: String,
    val dataEndpoint: String
)
