/*
 * Builds a task for a type and a schedule and hands it to the job scheduler. The type is looked up
 * in the refreshed config first. If it is absent, a task is assembled from the job name with
 * screen triggers, and with no job name nothing is scheduled. A non-blank name override turns the
 * task into a separate, untriggered copy under the caller's id before scheduleTask runs.
 */
package commands

import events.TriggerReason
import app.trigger.TriggerType
import factory.TaskFactory
import app.tasks.Command
import jobs.JobType
import locator.ServiceLocator
import scheduling.TaskSchedule
import tasks.Task

internal data class ScheduleTaskCommand(
    val serviceLocator: ServiceLocator,
    val id: Long,
    val taskType: String,
    val jobName: String,
    val schedule: TaskSchedule,
    val taskNameOverride: String
) : Command {

    override fun run() {

        // The task factory is created lazily on the shared locator with variant 2, and later
        // commands reuse it.
        if(serviceLocator._taskFactory == null) {
            serviceLocator._taskFactory = TaskFactory(serviceLocator, 2)
        }

        val taskAdapter = serviceLocator._taskFactory!!
        val factoryServiceLocator = taskAdapter.serviceLocator
        // The config is refreshed before currentConfig is read, so the lookup below sees the
        // refreshed values.
        factoryServiceLocator.configRepository().refresh()

        // Only the first item config whose name equals taskType is mapped. An unmatched type
        // leaves defaultTask null and falls through to the custom path.
        val defaultTask = factoryServiceLocator.configRepository().currentConfig
            .taskSchedulerConfig
            .taskItemConfigs
            .firstOrNull { it.name == taskType }
            ?.let { factoryServiceLocator.taskConfigMapper().toTask(it) }

        val task: Task? = if (defaultTask == null) {
            // Example: taskType "x" absent from the config with jobName "" logs the error and
            // yields null, so the later let and run are skipped and nothing is scheduled.
            if (jobName.isNullOrEmpty()) {
                val errorMessage =
                    "Trying to get a custom taskType with no job specified. taskType:" + taskType + " jobName:" + jobName
                taskAdapter.logger().logError(errorMessage)
                null
            } else {
                // build a custom task for the job
                val taskName = TaskFactory.taskNameFor(jobName)
                // Each trigger is added only if the factory returns one; otherwise the task gets
                // an empty list of that kind.
                val screenOnTrigger = factoryServiceLocator.triggerFactory().create(TriggerType.SCREEN_ON)
                val executeTriggers =
                    if (screenOnTrigger != null) arrayListOf(screenOnTrigger) else emptyList()
                val screenOffTrigger = factoryServiceLocator.triggerFactory().create(TriggerType.SCREEN_OFF)
                val interruptionTriggers =
                    if (screenOffTrigger != null) arrayListOf(screenOffTrigger) else emptyList()
                val listenerName = TaskFactory.taskNameFor(jobName)
                // A job name that JobType.fromName does not recognise still builds the task, just
                // with no job result listener.
                val jobType = JobType.fromName(jobName)
                val jobResultListener = if (jobType != null) {
                    factoryServiceLocator.jobResultListenerFactory().create(jobType, listenerName)
                } else {
                    null
                }
                val jobResultListeners =
                    if (jobResultListener != null) arrayListOf(jobResultListener) else emptyList()
                val executionStateProvider = when (taskAdapter.variant) {
                    1 -> factoryServiceLocator.executionStateProvider()
                    else -> factoryServiceLocator.executionStateProvider()
                }
                val taskStatusRepository = taskAdapter.taskStatusRepository()
                val privacyRepository = when (taskAdapter.variant) {
                    1 -> factoryServiceLocator.privacyRepository()
                    else -> factoryServiceLocator.privacyRepository()
                }
                val jobResultsProvider = taskAdapter.jobResultsProvider()
                val timeSource = when (taskAdapter.variant) {
                    1 -> factoryServiceLocator.timeSource()
                    else -> factoryServiceLocator.timeSource()
                }
                val taskExecutor = factoryServiceLocator.taskExecutor()
                val taskStatsRepository = factoryServiceLocator.taskStatsRepository()
                val configRepository = factoryServiceLocator.configRepository()
                val taskContextProvider = taskAdapter.taskContextProvider()
                // After the dependencies, the positional arguments pass fixed literal values
                // (empty strings, zero times, false flags, nulls), and the trailing copy sets the
                // schedule again.
                Task(
                    id, taskName, "", executeTriggers, interruptionTriggers, schedule, jobResultListeners,
                    executionStateProvider, taskStatusRepository, privacyRepository, taskExecutor, timeSource,
                    taskStatsRepository, configRepository, jobResultsProvider, null, false, false, false, "", 0L, 0L,
                    null, false, null, 0, null, null, taskContextProvider
                ).copy(schedule = schedule)
            }
        } else {
            // A configured task keeps its own id and name; only its schedule is replaced.
            defaultTask.copy(schedule = schedule)
        }

        task
            ?.let { taskInfo: Task ->
                if (taskNameOverride.isNotBlank()) {
                    taskInfo.copy(
                        id = id, // the caller's id: the copy stands beside its task
                        name = taskNameOverride,
                        executeTriggers = emptyList(),
                        interruptionTriggers = emptyList(),
                        isScheduled = false,
                        scheduledBy = null
                    )
                } else {
                    taskInfo
                }
            }
            ?.run {
                // run receives the overridden or original task as this, and a null task from the
                // error path never reaches the scheduler.
                serviceLocator.jobScheduler().scheduleTask(
                    this,
                    triggerType = TriggerReason.SCHEDULE_TASK_COMMAND_TRIGGER
                )
            }
    }
}
