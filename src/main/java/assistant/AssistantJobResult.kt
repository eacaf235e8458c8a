/*
 * Holds a task result that carries the assistant results matched for a task plus an entity id, and
 * writes both into a JSON object under fixed keys.
 */
package assistant

import job.TaskResultInput
import recipe.AssistantResult
import org.json.JSONArray
import org.json.JSONObject

data class AssistantJobResult(
    override val id: Long,
    override val taskId: Long,
    override val taskName: String,
    override val jobType: String,
    override val dataEndpoint: String,
    override val timeOfResult: Long,
    val assistantResults: List<AssistantResult>,
    val entityId: String
) : TaskResultInput() {

    override fun writeJson(root: JSONObject) {
        // Each payload is rebuilt from its toString() text into a new JSONObject before it goes
        // into the array.
        val arrayJson = JSONArray(assistantResults.map { result ->
            JSONObject(result.payload().toString())
        })
        root.put("ASSISTANT_JOB_RESULT", arrayJson)
        root.put("ASSISTANT_ENTITY_ID", entityId)
    }
}
