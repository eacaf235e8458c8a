package app.core2

import app.config.TaskTriggerRule
import app.config.UploadConfig

/** Holds the SDK configuration in force. */
class ConfigRepository @JvmOverloads constructor(var currentConfig: ActiveConfig, private val settings: SdkSettings = SdkSettings()) {
    fun getSettings(): SdkSettings = settings
}

class SdkSettings(private val locationSettings: LocationSettings = LocationSettings()) {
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

/** [uploadConfig]: where the MLVis log is uploaded; none, and the upload fails (and is reported). */
class ActiveConfig @JvmOverloads constructor(val taskConfig: TaskRulesConfig, val measurementConfig: MeasurementSettings, val uploadConfig: UploadConfig? = null)

class TaskRulesConfig(val triggerConfig: TriggerRules)

class TriggerRules(val rules: List<TaskTriggerRule>)

class MeasurementSettings(val reportConfig: ReportSettings, val nrStateConfig: NrStateConfig)

class ReportSettings(val report: String)

class NrStateConfig(val patterns: List<String>)
