package app.core2

import app.config.TaskTriggerRule
import app.config.UploadConfig

/** Holds the SDK configuration in force. */
class ConfigRepository(var currentConfig: ActiveConfig)

/** [uploadConfig]: where the MLVis log is uploaded; none, and the upload fails (and is reported). */
class ActiveConfig(val taskConfig: TaskRulesConfig, val measurementConfig: MeasurementSettings, val uploadConfig: UploadConfig? = null)

class TaskRulesConfig(val triggerConfig: TriggerRules)

class TriggerRules(val rules: List<TaskTriggerRule>)

class MeasurementSettings(val reportConfig: ReportSettings, val nrStateConfig: NrStateConfig)

class ReportSettings(val report: String)

class NrStateConfig(val patterns: List<String>)
