/*
 * Fetches remote configuration through a RemoteConfigClient and turns its current values into
 * CoverageConfig and RocketConfig objects. fetchConfig registers string defaults for every key the
 * two getters read, and getCoverageConfig looks up the defaults cache directly when resolving the
 * 5G flag. fetchConfig submits settings, stores defaults and chains the fetch without waiting on
 * any of these steps. It therefore returns before the fetch ends and reaches its callback only
 * through listeners on the final task.
 */
package remoteconfig

import androidx.emoji2.text.RemoteConfigSettings
import callables.NumberedCallable
import continuations.NumberedContinuation
import executors.DirectExecutor
import fetching.FetchContinuation
import java.nio.charset.Charset
import listeners.CallbackListener
import logging.Logger
import mapping.FirebaseConfigMapper
import model.CoverageConfig
import model.RocketConfig
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import remote.ClientContinuation
import remote.RemoteConfigClient
import storage.ConfigContainer
import storage.ConfigValueReader
import storage.FetchHandler
import storage.FetchType
import storage.NumberedListener
import taskutil.TaskUtils
import tasks.ExecutorHolder

class RemoteConfigRepository(
    val firebaseRemoteConfig: RemoteConfigClient,
    val firebaseConfigMapper: FirebaseConfigMapper,
) : RemoteConfigSource {

    override fun fetchConfig(callback: ConfigCallback) {
        // Build the config settings and apply them on the client's executor
        val settingsBuilder = RemoteConfigSettings()
        // Both values are in seconds: 3600 is one hour between fetches and 10 is the fetch
        // timeout.
        settingsBuilder.minimumFetchIntervalSeconds = 3600L
        settingsBuilder.fetchTimeoutSeconds = 10L
        val settings = RemoteConfigSettings(settingsBuilder)

        val settingsCallable = NumberedCallable(1, firebaseRemoteConfig, settings)
        val executor = firebaseRemoteConfig.executor
        // The task returned here is discarded, so nothing below waits for these settings to be
        // applied.
        TaskUtils.call(executor, settingsCallable)

        // The arguments are in the same order as the constructor call in getCoverageConfig:
        // default zoom 12, min 4, max 15, 5G false, rank min 11, rank max 13.
        val coverageConfig = CoverageConfig(12, 4, 15, false, 11, 13)

        val rocketConfig = RocketConfig(false, 300000L, 150000L, 30L)

        coverageConfig.toString()

        val defaults = LinkedHashMap<String, Any>()

        defaults.put("coverage_tab_coverage_default_zoom", coverageConfig.defaultCoverageZoom)
        defaults.put("coverage_tab_coverage_min_zoom", coverageConfig.coverageMinZoom)
        defaults.put("coverage_tab_coverage_max_zoom", coverageConfig.coverageMaxZoom)
        defaults.put("coverage_tab_network_rank_min_zoom", coverageConfig.rankMinZoom)
        defaults.put("coverage_tab_network_rank_max_zoom", coverageConfig.rankMaxZoom)
        defaults.put("coverage_tab_5g_enabled", coverageConfig.enabled)

        // The rocket default is a JSONObject, so its string form below is JSON text, the form
        // getRocketConfig passes to toRocketConfig.
        val rocketSpeedConfig = try {
            val json = JSONObject()
            json.put("enabled", false)
            json.put("maximum_latency_ms", 30L)
            json.put("minimum_download_kb", 300000L)
            json.put("minimum_upload_kb", 150000L)
            json
        } catch (e: JSONException) {
            // If building the object throws, the default becomes an empty object, whose string
            // form is {}.
            JSONObject()
        }
        defaults.put("rocket_speed_config", rocketSpeedConfig)

        // Default values are stored as strings
        val stringDefaults = HashMap<String, String>()

        // Each value becomes a string, for example Int 12 becomes "12", Boolean false becomes
        // "false", and the JSONObject becomes its JSON text; a ByteArray would be decoded with the
        // platform default charset.
        for (entry in defaults.entries) {
            val value = entry.value
            stringDefaults.put(
                entry.key,
                if (value is ByteArray) String(value, Charset.defaultCharset()) else value.toString()
            )
        }

        // The string map is wrapped in a JSONObject and passed with empty arrays, an empty object
        // and 0L for the other arguments.
        val container = try {
            ConfigContainer(
                JSONObject(stringDefaults),
                ConfigContainer.DEFAULT_DATE,
                JSONArray(),
                JSONObject(),
                0L,
                JSONArray()
            )
        } catch (e: JSONException) {
            Logger.e(
                "FirebaseRemoteConfig",
                "The provided defaults map could not be processed.",
                e
            )
            TaskUtils.forResult(null)
            null
        }
        // If the container could not be built, the error is logged and no defaults are stored, so
        // the getters' fallbacks find nothing from this call.
        if (container != null) {
            // The put is chained but not awaited, so the fetch below can start before the defaults
            // are stored.
            firebaseRemoteConfig.defaultsCache.put(container)
                .onSuccessTask(DirectExecutor.INSTANCE, NumberedContinuation(12))
        }

        val fetchHandler = firebaseRemoteConfig.fetchHandler
        val metadata = fetchHandler.metadata
        // The interval comes from the handler's metadata prefs, or
        // FetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL if none is stored, and not from the settings
        // submitted above.
        val minimumFetchInterval = metadata.prefs.getLong(
            "minimum_fetch_interval_in_seconds",
            FetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL
        )
        // Copying customHeaders keeps the fetch-type header out of the handler's own map.
        val headers = HashMap<String, String>(fetchHandler.customHeaders)
        headers.put(
            "X-Firebase-RC-Fetch-Type",
            FetchType.BASE.value + "/1"
        )

        val fetchedTask = fetchHandler.fetchedCache.get()
        val fetchContinuation = FetchContinuation(fetchHandler, minimumFetchInterval, headers)

        // The fetch continuation runs on the fetch handler's executor against the cached fetched
        // configs, then NumberedContinuation(13) and then ClientContinuation on the client's
        // executor, each chained with onSuccessTask after the step before it.
        val task = fetchedTask.continueWithTask(
            fetchHandler.executor,
            fetchContinuation
        )
            .onSuccessTask(
                DirectExecutor.INSTANCE,
                NumberedContinuation(13)
            ).onSuccessTask(
                executor,
                ClientContinuation(firebaseRemoteConfig)
            )

        // The same final task reports to callback twice, through CallbackListener with 1 and
        // NumberedListener with 13 on ExecutorHolder.DEFAULT.
        task.addListener(CallbackListener(callback, 1))
        val successListener = NumberedListener(callback, 13)
        task.addExecutorListener(ExecutorHolder.DEFAULT, successListener)
    }

    fun getCoverageConfig(): CoverageConfig {
        firebaseRemoteConfig.getAll().toString()
        // The zoom values are read as Long and narrowed with toInt, which keeps only the low 32
        // bits of a value outside the Int range.
        val defaultZoom = firebaseRemoteConfig.getLong("coverage_tab_coverage_default_zoom").toInt()
        val minZoom = firebaseRemoteConfig.getLong("coverage_tab_coverage_min_zoom").toInt()
        val maxZoom = firebaseRemoteConfig.getLong("coverage_tab_coverage_max_zoom").toInt()
        val fiveGEnabled: Boolean
        val valueReader = firebaseRemoteConfig.valueReader
        val activatedCache = valueReader.activatedCache
        // The 5G flag is resolved from the activated string first, tested against TRUE_PATTERN and
        // then FALSE_PATTERN.
        val activatedValue = ConfigValueReader.getString(activatedCache, "coverage_tab_5g_enabled")
        val truePattern = ConfigValueReader.TRUE_PATTERN
        val falsePattern = ConfigValueReader.FALSE_PATTERN

        // Activated values win; otherwise fall back to the defaults
        if (activatedValue != null) {
            if (truePattern.matcher(activatedValue)
                    .matches()
            ) {
                // Listeners are notified only when an activated value matched a pattern; results
                // taken from defaults notify none.
                valueReader.notifyListeners(ConfigValueReader.getConfigs(activatedCache), "coverage_tab_5g_enabled")
                fiveGEnabled = true
            } else {
                if (falsePattern.matcher(activatedValue).matches()) {
                    valueReader.notifyListeners(ConfigValueReader.getConfigs(activatedCache), "coverage_tab_5g_enabled")
                    fiveGEnabled = false
                }
                else {
                    // An activated value matching neither pattern falls through to the default,
                    // which decides the result the same way.
                    val defaultValue =
                        ConfigValueReader.getString(valueReader.defaultsCache, "coverage_tab_5g_enabled")
                    if (defaultValue != null) {
                        if (truePattern.matcher(defaultValue).matches()) {
                            fiveGEnabled = true
                        } else if (falsePattern.matcher(defaultValue).matches()) {
                            fiveGEnabled = false
                        } else {
                            // A default matching neither pattern gives false and logs the key as a
                            // missing Boolean.
                            fiveGEnabled = false
                            ConfigValueReader.logMissingValue("coverage_tab_5g_enabled", "Boolean")

                        }
                    } else {
                        fiveGEnabled = false
                        ConfigValueReader.logMissingValue("coverage_tab_5g_enabled", "Boolean")

                    }
                }
            }
        } else {
            // With no activated value, the same default lookup applies: an absent or unmatched
            // default gives false and logs a missing Boolean.
            val defaultValue =
                ConfigValueReader.getString(valueReader.defaultsCache, "coverage_tab_5g_enabled")
            if (defaultValue != null) {
                if (truePattern.matcher(defaultValue).matches()) {
                    fiveGEnabled = true
                } else if (falsePattern.matcher(defaultValue).matches()) {
                    fiveGEnabled = false
                } else {
                    fiveGEnabled = false
                    ConfigValueReader.logMissingValue("coverage_tab_5g_enabled", "Boolean")
                }

            } else {
                fiveGEnabled = false
                ConfigValueReader.logMissingValue("coverage_tab_5g_enabled", "Boolean")
            }
        }
        val rankMinZoom = firebaseRemoteConfig.getLong("coverage_tab_network_rank_min_zoom").toInt()
        val rankMaxZoom = firebaseRemoteConfig.getLong("coverage_tab_network_rank_max_zoom").toInt()
        // The arguments follow the same order as the CoverageConfig built in fetchConfig, so each
        // default lines up with the value read here.
        return CoverageConfig(defaultZoom, minZoom, maxZoom, fiveGEnabled, rankMinZoom, rankMaxZoom)
    }

    /** The activated (else the default) "rocket_speed_config", which ResultRatings.isRocket reads. */
    fun getRocketConfig(): RocketConfig =
        firebaseConfigMapper.toRocketConfig(firebaseRemoteConfig.getString("rocket_speed_config"))
}
