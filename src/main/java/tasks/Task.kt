package tasks

import app.trigger.base.Trigger
import events.TriggerReason
import scheduling.TaskSchedule
import scheduling.TaskTracker

/**
 * A scheduled SDK task: it runs its [jobs] on [schedule], or when all [executeTriggers] hold, and is
 * stopped when an [interruptionTrigger][interruptionTriggers] holds. The repository slots are the
 * ones its builders pass (ScheduleTaskCommand, the task-config mapper).
 */
data class Task(
    override val id: Long,
    override val name: String,
    val dataEndpoint: String,
    val executeTriggers: List<Trigger>,
    val interruptionTriggers: List<Trigger>,
    override val schedule: TaskSchedule,
    val jobs: List<Any>,
    val executionStateProvider: Any?,
    val taskStatusRepository: Any?,
    val privacyRepository: Any?,
    val taskExecutor: Any?,
    val timeSource: Any?,
    val taskStatsRepository: Any?,
    val configRepository: Any?,
    val jobResultsProvider: Any?,
    /** The platform job that runs it, while one is scheduled. */
    var jobHandle: Any?,
    val isScheduled: Boolean,
    val isNetworkIntensive: Boolean,
    val useCrossTaskDelay: Boolean,
    val wifiSsidRegex: String?,
    val dataUsageKilobytes: Long,
    val dataUsageDays: Long,
    val appStatusMode: Any?,
    val excludedFromSdkDataUsageLimits: Boolean,
    val crossTaskDelayGroups: List<Any>?,
    val priority: Int,
    val scheduledBy: TriggerReason?,
    val label: String?,
    val taskContextProvider: Any?
) : task.Task {

    override val isIntensive: Boolean get() = isNetworkIntensive

    /** The trigger-rule keys: the cross-task delay groups it belongs to. */
    override val ruleKeys: List<String> get() = crossTaskDelayGroups.orEmpty().map { it.toString() }

    override val pattern: String? get() = wifiSsidRegex?.ifEmpty { null }

    fun describe(): String = "Task(id=$id, name=$name, scheduledBy=$scheduledBy)"

    fun summary(): String = describe()

    /** Stops its running jobs; [cancelled] true when the task is withdrawn rather than interrupted. */
    fun stop(cancelled: Boolean) {
        (executionStateProvider as? TaskTracker)?.stop(this, cancelled)
    }
}
