package mapping

import app.config.TaskConfig
import app.config.TaskSchedulerConfig
import app.config.TaskTriggerRule
import app.core2.ActiveConfig
import app.core2.MeasurementSettings
import app.core2.NrStateConfig
import app.core2.ReportSettings
import app.core2.SdkPrioritySettings
import app.core2.TaskRulesConfig
import app.core2.TriggerRules
import config.ConfigMapError
import config.ConfigMapResult
import config.ConfigMapSuccess
import delays.CrossTaskDelayJsonMapper
import org.json.JSONArray
import org.json.JSONObject

/**
 * The SDK config JSON, as stored ({"content": {lastModifiedAt, metaId, config_id, config_hash,
 * cohort_id, "config": {report, nr_state_patterns, sdk_priority_list, task_config
 * {cross_task_delays}, tasks, use_telephony_call_state}}}); a config without "content" is read as
 * the content, one without "config" as the config.
 */
class MeasurementConfigJsonMapper(
    private val crossTaskDelayMapper: CrossTaskDelayJsonMapper,
    private val taskSerializer: TaskSerializer
) {
    fun parseConfig(json: String): ConfigMapResult = try {
        val root = JSONObject(json)
        val content = root.optJSONObject("content") ?: root
        val config = content.optJSONObject("config") ?: content
        val delaysJson = config.optJSONObject("task_config")?.optJSONArray("cross_task_delays") ?: JSONArray()
        val delays = (0 until delaysJson.length()).map { crossTaskDelayMapper.fromJson(delaysJson.getJSONObject(it)) }
        val tasksJson = config.optJSONArray("tasks") ?: JSONArray()
        val tasks = (0 until tasksJson.length()).map { taskSerializer.fromJson(tasksJson.getJSONObject(it)) }
        val patterns = config.optJSONArray("nr_state_patterns") ?: JSONArray()
        ConfigMapSuccess(
            ActiveConfig(
                TaskRulesConfig(TriggerRules(delays.map { TaskTriggerRule(it.group, it.triggers, it.delayInMs) })),
                MeasurementSettings(
                    ReportSettings(config.optString("report")),
                    NrStateConfig((0 until patterns.length()).map { patterns.getString(it) }),
                    SdkPrioritySettings(config.optString("sdk_priority_list"))
                ),
                null,
                TaskSchedulerConfig(TaskConfig(delays), tasks, config.optBoolean("use_telephony_call_state")),
                content.optString("config_hash"),
                content.optLong("lastModifiedAt"),
                content.optString("metaId"),
                content.optString("config_id"),
                content.optString("cohort_id")
            )
        )
    } catch (e: Exception) {
        ConfigMapError(e)
    }

    companion object {
        /** The measurement part of the config JSON. */
        @JvmStatic
        fun toJson(mapper: MeasurementConfigJsonMapper, config: MeasurementSettings): JSONObject = JSONObject().apply {
            put("report", config.reportConfig.report)
            put("nr_state_patterns", JSONArray(config.nrStateConfig.patterns))
            put("sdk_priority_list", config.sdkPrioritySettings.sdkPriorityList)
        }
    }
}
