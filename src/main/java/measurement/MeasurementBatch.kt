package measurement

import job.TaskResultInput

/** A job result made of several measurement records (one per subscription). */
data class MeasurementBatch(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val records: List<MeasurementRecord>
) : TaskResultInput()
