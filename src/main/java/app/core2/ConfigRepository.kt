package app.core2

import app.config.TaskTriggerRule

/** Holds the SDK configuration in force. */
class ConfigRepository(var currentConfig: ActiveConfig)

class ActiveConfig(val taskConfig: TaskRulesConfig, val measurementConfig: MeasurementSettings)

class TaskRulesConfig(val triggerConfig: TriggerRules)

class TriggerRules(val rules: List<TaskTriggerRule>)

class MeasurementSettings(val reportConfig: ReportSettings, val nrStateConfig: NrStateConfig)

class ReportSettings(val report: String)

class NrStateConfig(val patterns: List<String>)
