package mapping

import app.config.TaskItemConfig
import app.trigger.base.Trigger
import jobs.JobType
import locator.ServiceLocator
import tasks.Task

/** Makes the task of a configured task item; its id is fixed by its name. */
class TaskMapper(val serviceLocator: ServiceLocator) {
    /** The task of a configured item (SdkConfigManager's name for toTask). */
    fun b(config: TaskItemConfig): Task = toTask(config)

    fun toTask(config: TaskItemConfig): Task {
        val triggers = serviceLocator.triggerFactory()
        val jobs = config.jobs.mapNotNull { job ->
            val type = JobType.fromName(job.toString())
            if (type == null) job as? Runnable else serviceLocator.jobResultListenerFactory().create(type, config.name)
        }
        return Task(
            (config.name.hashCode().toLong() and 0x7fffffffL), config.name, config.dataEndpoint,
            triggers.create(config.executionTriggers.map { it.toString() }).filterIsInstance<Trigger>(),
            triggers.create(config.interruptionTriggers.map { it.toString() }).filterIsInstance<Trigger>(),
            config.schedule, jobs,
            serviceLocator.executionStateProvider(), serviceLocator.taskStore(), serviceLocator.privacyRepository(),
            serviceLocator.taskExecutor(), serviceLocator.timeSource(), serviceLocator.taskStatsRepository(),
            serviceLocator.configRepository(), serviceLocator.resultStores(), null, true,
            config.isNetworkIntensive, config.useCrossTaskDelay, config.wifiSsidRegex ?: "",
            config.dataUsageLimits.kilobytes.toLong(), config.dataUsageLimits.days.toLong(),
            config.dataUsageLimits.appStatusMode, config.excludedFromSdkDataUsageLimits,
            config.crossTaskDelayGroups, config.priority, null, null, serviceLocator.locatorHolder()
        )
    }
}
