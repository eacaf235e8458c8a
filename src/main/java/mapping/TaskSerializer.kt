/*
 * Converts task items between TaskItemConfig and the JSON of the config's task list.
 * MeasurementConfigJsonMapper uses fromJson for each "tasks" entry, and toJson writes the same
 * keys back.
 */
package mapping

import app.config.TaskItemConfig
import app.config.TaskSchedule
import org.json.JSONArray
import org.json.JSONObject

/**
 * A task config as JSON, the form of the config's "tasks" entries: name, data_endpoint, jobs,
 * execution_triggers, interruption_triggers, schedule {initial_delay_ms, repeat_period_ms,
 * repeat_count, persist}, is_network_intensive, cross_task_delay_groups, wifi_ssid_regex.
 */
class TaskSerializer {
    /**
     * A missing array reads as an empty list.
     */
    private fun strings(array: JSONArray?): List<String> =
        if (array == null) emptyList() else (0 until array.length()).map { array.getString(it) }

    fun fromJson(json: JSONObject): TaskItemConfig {
        // A missing schedule object gives delays of 0, persist false and repeat_count 1.
        val schedule = json.optJSONObject("schedule") ?: JSONObject()
        // name is the only required key, since getString throws without it. Other missing strings
        // read as empty and missing flags as false.
        return TaskItemConfig(
            name = json.getString("name"),
            dataEndpoint = json.optString("data_endpoint"),
            schedule = TaskSchedule(
                schedule.optLong("initial_delay_ms"),
                schedule.optLong("repeat_period_ms"),
                schedule.optInt("repeat_count", 1),
                schedule.optBoolean("persist")
            ),
            jobs = strings(json.optJSONArray("jobs")),
            executionTriggers = strings(json.optJSONArray("execution_triggers")),
            interruptionTriggers = strings(json.optJSONArray("interruption_triggers")),
            isNetworkIntensive = json.optBoolean("is_network_intensive"),
            crossTaskDelayGroups = strings(json.optJSONArray("cross_task_delay_groups")),
            wifiSsidRegex = json.optString("wifi_ssid_regex")
        )
    }

    /**
     * Only the keys fromJson reads are written, so fields such as priority or data usage limits
     * are not carried through JSON.
     */
    fun toJson(item: TaskItemConfig): JSONObject = JSONObject().apply {
        put("name", item.name)
        put("data_endpoint", item.dataEndpoint)
        // List entries go through toString, so they become JSON strings that strings() reads back.
        put("jobs", JSONArray(item.jobs.map { it.toString() }))
        put("execution_triggers", JSONArray(item.executionTriggers.map { it.toString() }))
        put("interruption_triggers", JSONArray(item.interruptionTriggers.map { it.toString() }))
        put("schedule", JSONObject().apply {
            put("initial_delay_ms", item.schedule.initialDelayMs)
            put("repeat_period_ms", item.schedule.repeatPeriodMs)
            put("repeat_count", item.schedule.repeatCount)
            put("persist", item.schedule.persist)
        })
        put("is_network_intensive", item.isNetworkIntensive)
        put("cross_task_delay_groups", JSONArray(item.crossTaskDelayGroups.map { it.toString() }))
        // A null regex leaves the key out, because put with null removes it, and fromJson then
        // reads it back as an empty string.
        put("wifi_ssid_regex", item.wifiSsidRegex)
    }
}
