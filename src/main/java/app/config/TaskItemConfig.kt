/*
 * Describes one schedulable task: its name, data endpoint, schedule and untyped job and trigger
 * lists, plus optional flags, limits and filters.
 */
package app.config

import app.core.AppStatusMode
import app.config3.DataUsageLimits

/**
 * Every field after interruptionTriggers has a default, so callers need to pass only the first
 * six. The default data usage limit is zero kilobytes over zero days in DEFAULT app status mode.
 */
data class TaskItemConfig(
    val name: String,
    val dataEndpoint: String,
    val schedule: TaskSchedule,
    val jobs: List<Any>,
    val executionTriggers: List<Any>,
    val interruptionTriggers: List<Any>,
    val isNetworkIntensive: Boolean = false,
    val useCrossTaskDelay: Boolean = false,
    val rescheduleOnFailFromThisTaskOnwards: String = "",
    val measurementConfig: MeasurementConfig? = null,
    val dataUsageLimits: DataUsageLimits = DataUsageLimits(
        kilobytes = 0,
        days = 0,
        appStatusMode = AppStatusMode.DEFAULT
    ),
    val excludedFromSdkDataUsageLimits: Boolean = false,
    val crossTaskDelayGroups: List<Any> = emptyList(),
    val priority: Int = 0,
    val wifiSsidRegex: String? = null,
    val label: String? = null
)
