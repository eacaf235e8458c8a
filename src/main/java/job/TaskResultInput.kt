package job

/** The fields every job result carries (also imported as model.TaskResultInput). */
abstract class TaskResultInput {
    abstract val id: Long
    abstract val taskId: Long
    abstract val taskName: String
    abstract val jobType: String
    abstract val dataEndpoint: String
    abstract val timeOfResult: Long
}
