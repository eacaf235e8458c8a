package storage

import android.content.ContentValues
import database.DatabaseConnection
import mapping.TaskMapper
import mapping.TaskSerializer
import org.json.JSONObject
import tasks.Task

/** The SDK's own data in its database: the api key and the stored task configs. */
class SdkDataRepository(
    val database: DatabaseConnection,
    val taskMapper: TaskMapper,
    val taskSerializer: TaskSerializer
) {
    fun getApiKey(): String? = database.value("sdk_data", "api_key")

    fun saveApiKey(apiKey: String) = database.replace("sdk_data", ContentValues().apply {
        put("key", "api_key")
        put("value", apiKey)
    })

    /** The stored tasks (each row's task config JSON). */
    fun getTasks(): List<Task> = database.rows("tasks").mapNotNull { row ->
        row["task"]?.let { taskMapper.toTask(taskSerializer.fromJson(JSONObject(it))) }
    }
}
