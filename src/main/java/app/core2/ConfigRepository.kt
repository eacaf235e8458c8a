package app.core2

import app.config.TaskConfig
import app.config.TaskSchedulerConfig
import app.config.TaskTriggerRule
import app.config.ConfigHelper
import app.config.SdkConfig
import app.config.UploadConfig

/** Holds the SDK configuration in force. */
class ConfigRepository @JvmOverloads constructor(currentConfig: ActiveConfig, @get:JvmName("settingsValue") val settings: SdkSettings = SdkSettings()) {
    /** The config in force; its recipes become the assistant's. */
    var currentConfig: ActiveConfig = currentConfig
        set(value) {
            field = value
            settings.recipes = value.recipes
        }

    fun getSettings(): SdkSettings = settings

    /** The SDK locator that made it (the SDK's config parts are reached through it). */
    lateinit var serviceLocator: locator.ServiceLocator

    /** Makes the stored config the one in force again. */
    fun refresh() = serviceLocator.configUpdater().loadStoredConfig()

    /** True when no config server is set, so the config only changes when the app gives one. */
    fun usesFixedConfig(): Boolean = serviceLocator.configUpdater().configUrl.isEmpty()
}

class SdkSettings @JvmOverloads constructor(
    private val locationSettings: LocationSettings = LocationSettings(),
    /** The connectivity assistant's recipes (those of the config in force). */
    var recipes: recipe.RecipeSettings = recipe.RecipeSettings()
) {
    fun getLocationSettings(): LocationSettings = locationSettings
}

class LocationSettings(private val validation: LocationValidation = LocationValidation()) {
    fun getValidation(): LocationValidation = validation
}

/** A fix counts while it is at most maxAgeMillis old; "improved" needs a move of minDistance metres. */
class LocationValidation(private val minDistance: Double = 100.0, private val maxAgeMillis: Long = 600_000L) {
    fun getMinDistance(): Double = minDistance
    fun getMaxAgeMillis(): Long = maxAgeMillis
}

/**
 * [uploadConfig]: where the MLVis log is uploaded; none, and the upload fails (and is reported).
 * [taskSchedulerConfig]: the configured tasks and their cross-task delays (the trigger rules of
 * [taskConfig]); [configHash] and the ids identify the config as the server sent it. [sdkConfig]: the
 * jobs' settings (ConfigHelper.defaultConfig where the config JSON has no section), [recipes] the assistant's.
 */
data class ActiveConfig @JvmOverloads constructor(
    val taskConfig: TaskRulesConfig,
    val measurementConfig: MeasurementSettings,
    val uploadConfig: UploadConfig? = null,
    val taskSchedulerConfig: TaskSchedulerConfig = TaskSchedulerConfig(TaskConfig(), emptyList(), false),
    val configHash: String = "",
    val lastModifiedAt: Long = 0L,
    val metaId: String = "",
    val configId: String = "",
    val cohortId: String = "",
    val sdkConfig: SdkConfig = ConfigHelper.defaultConfig(),
    val recipes: recipe.RecipeSettings = recipe.RecipeSettings()
)

class TaskRulesConfig(val triggerConfig: TriggerRules)

class TriggerRules(val rules: List<TaskTriggerRule>)

/** [jobSections]: the config JSON's job sections as given (stored back with the config). */
class MeasurementSettings @JvmOverloads constructor(
    val reportConfig: ReportSettings,
    val nrStateConfig: NrStateConfig,
    val sdkPrioritySettings: SdkPrioritySettings = SdkPrioritySettings(""),
    val jobSections: org.json.JSONObject = org.json.JSONObject()
)

/** The SDK ids in priority order, comma-joined (stored as sdkPriorityList). */
class SdkPrioritySettings(val sdkPriorityList: String)

class ReportSettings(val report: String)

class NrStateConfig(val patterns: List<String>)
