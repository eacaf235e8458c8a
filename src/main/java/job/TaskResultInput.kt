package job

import org.json.JSONObject

/** The fields every job result carries. */
abstract class TaskResultInput {
    abstract val id: Long
    abstract val taskId: Long
    abstract val taskName: String
    abstract val jobType: String
    abstract val dataEndpoint: String
    abstract val timeOfResult: Long

    /** Adds the result's own fields to the report's JSON object. */
    open fun writeJson(root: JSONObject) {
    }
}
