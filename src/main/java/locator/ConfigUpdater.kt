package locator

import app.core2.ConfigRepository
import app.crash.CrashReporter
import config.ConfigMapSuccess
import java.net.HttpURLConnection
import java.net.URL

/**
 * Puts SDK config JSON in force. The config is fetched from the sdk.config.url setting; without
 * one the config is fixed (only given by the app).
 */
class ConfigUpdater(val configRepository: ConfigRepository) {
    private val serviceLocator get() = configRepository.serviceLocator

    val configUrl: String get() = System.getProperty("sdk.config.url") ?: ""

    /** Applies the config JSON (SdkConfigManager.applyConfig). */
    fun updateConfigJson(json: String) = serviceLocator.sdkConfigManager().applyConfig(json)

    /** Makes the stored config (the last one applied) the one in force again. */
    fun loadStoredConfig() {
        val json = serviceLocator.preferencesRepository().getString("sdk_config_json-back", null) ?: return
        val result = serviceLocator.measurementConfigJsonMapper().parseConfig(json)
        if (result is ConfigMapSuccess) configRepository.currentConfig = result.config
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
}
