package delays

import app.config.TriggerConfig
import config.ConfigJsonMapper
import org.json.JSONObject

/** A cross-task delay (a trigger rule: group, triggers, delay) as JSON: the trigger-config form. */
class CrossTaskDelayJsonMapper(val mapper: ConfigJsonMapper) {
    fun toJson(delay: TriggerConfig): JSONObject = mapper.triggerConfigToJson(delay)

    fun fromJson(json: JSONObject): TriggerConfig = mapper.parseTriggerConfig(json)
}
