package locator

import app.config.TaskTriggerRule
import app.core2.ActiveConfig
import app.core2.ConfigRepository
import app.core2.TaskRulesConfig
import app.core2.TriggerRules
import app.crash.CrashReporter
import config.ConfigJsonMapper
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Applies the SDK config JSON: it is stored (sdk_config_json-back) and becomes the config in force,
 * with its scheduled tasks ("tasks") and trigger rules ("trigger_configs"). The config is fetched
 * from the sdk.config.url setting; without one the config is fixed (only given by the app).
 */
class ConfigUpdater(val configRepository: ConfigRepository) {
    private val serviceLocator get() = configRepository.serviceLocator
    private val mapper = ConfigJsonMapper(CrashReporter(), 0)

    val configUrl: String get() = System.getProperty("sdk.config.url") ?: ""

    fun updateConfigJson(json: String) {
        val parsed = try {
            parse(JSONObject(json))
        } catch (e: Exception) {
            CrashReporter().report(e, "Unable to apply the SDK config: $json")
            return
        }
        serviceLocator.preferencesRepository().putString("sdk_config_json-back", json)
        configRepository.currentConfig = parsed
        if (!configRepository.usesFixedConfig()) {
            serviceLocator.keyValueRepository().saveLastUpdateTime(System.currentTimeMillis(), "back")
        }
        serviceLocator.configObserver().onConfigChanged(parsed)
    }

    /** Makes the stored config the one in force again. */
    fun loadStoredConfig() {
        val json = serviceLocator.preferencesRepository().getString("sdk_config_json-back", null) ?: return
        try {
            configRepository.currentConfig = parse(JSONObject(json))
        } catch (e: Exception) {
            CrashReporter().report(e, "Stored SDK config unreadable")
        }
    }

    /** Fetches the config from the config server, if one is set, on a background thread. */
    fun fetchConfig() {
        val url = configUrl.ifEmpty { return }
        Thread {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                if (connection.responseCode == 200) updateConfigJson(body)
            } catch (e: Exception) {
                CrashReporter().report(e, "SDK config fetch failed")
            }
        }.start()
    }

    private fun parse(json: JSONObject): ActiveConfig {
        val current = configRepository.currentConfig
        val rules = json.optJSONArray("trigger_configs")?.let { array ->
            (0 until array.length()).map { mapper.parseTriggerConfig(array.getJSONObject(it)) }
                .map { TaskTriggerRule(it.group, it.triggers, it.delayInMs) }
        } ?: emptyList()
        val tasks = json.optJSONArray("tasks")?.let { array ->
            (0 until array.length()).map { serviceLocator.taskSerializer().fromJson(array.getJSONObject(it)) }
        } ?: emptyList()
        return ActiveConfig(TaskRulesConfig(TriggerRules(rules), tasks), current.measurementConfig, current.uploadConfig)
    }
}
