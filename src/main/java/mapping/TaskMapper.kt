package mapping

import app.config.TaskItemConfig
import locator.ServiceLocator
import tasks.Task

/** Makes the task of a configured task item; its id is fixed by its name. */
class TaskMapper(val serviceLocator: ServiceLocator) {
    fun toTask(config: TaskItemConfig): Task {
        val triggers = serviceLocator.triggerFactory()
        // Job names the factory does not know give null and are dropped (JobDependencies.buildTask).
        val jobs = config.jobs.mapNotNull { serviceLocator.jobFactory().createJob(it, config.name) }
        return Task(
            (config.name.hashCode().toLong() and 0x7fffffffL), config.name, config.dataEndpoint,
            triggers.createTriggers(config.executionTriggers), triggers.createTriggers(config.interruptionTriggers),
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
