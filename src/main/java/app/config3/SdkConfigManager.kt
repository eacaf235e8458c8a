/*
 * Applies a received measurement config and brings scheduled tasks and triggers in line with it.
 * applyConfig parses the JSON, appends any default tasks the config lacks, saves the merged config
 * to the repository and writes it back out as JSON in preferences. Only when the new hash is empty
 * or differs from the cached one does it record the update time, notify the feature toggler,
 * reconcile tasks and store the SDK priority list. reconcileTasks must run after the merged config
 * is saved, because both it and rescheduleAllTasks read the current config; it updates the
 * scheduler under its lock and then rebuilds all triggers.
 */
package app.config3

import mapping.TaskMapper
import config.ConfigMapError
import config.ConfigMapSuccess
import config.MeasurementConfigDefaults
import app.config.TaskConfig
import config.TaskDefaults
import app.config.TaskItemConfig
import app.config.TaskSchedulerConfig
import core.Logger
import crash.CrashReporter
import delays.CrossTaskDelayJsonMapper
import app.measure.MeasurementHelper
import mapping.MeasurementConfigJsonMapper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import prefs.SdkPreferencesRepository
import scheduling.TaskScheduler
import app.core2.ConfigRepository
import app.trigger.ConnectionTriggerType
import trigger.TriggerRegistry
import util.CoroutineLauncher
import util.SchedulerConfigHolder

class SdkConfigManager(
    val configMapper: MeasurementHelper,
    val configRepository: ConfigRepository,
    val taskScheduler: TaskScheduler,
    val triggerRegistry: TriggerRegistry,
    val dateTimeRepository: MeasurementHelper,
    val crashReporter: CrashReporter,
    val taskItemConfigMapper: TaskMapper,
    val featureToggler: SchedulerConfigHolder,
    val sdkInSdkPreferencesRepository: SdkPreferencesRepository,
) {
    fun applyConfig(configJson: String) {
        // A parse error leads to the ConfigMapError branch and leaves the stored config and tasks
        // untouched.
        when (val result = configMapper.parseConfig(configJson)) {
            is ConfigMapSuccess -> {
                JSONObject(configJson).toString(4)
                Logger.debug()
                // Read before the repository is overwritten below, so the hash check compares
                // against the previous config.
                val cachedConfig = configRepository.currentConfig
                val measurementConfig = MeasurementConfigDefaults.defaultConfig()
                val defaultTasks = TaskDefaults.defaultTasks
                val defaultSchedulerConfig = TaskSchedulerConfig(TaskConfig(), defaultTasks, true)

                // Default tasks that the received config does not contain are appended to it
                val newConfig = result.config
                val taskItemConfigs = ArrayList<TaskItemConfig>()
                taskItemConfigs.addAll(newConfig.taskSchedulerConfig.taskItemConfigs)
                // Received tasks win on a name clash: received [A, B] with defaults [B, C] gives
                // [A, received B, C]. Only defaults are checked, so duplicate names within the
                // received list stay.
                for (defaultTask in defaultTasks) {
                    if (taskItemConfigs.none { it.name == defaultTask.name }) {
                        taskItemConfigs.add(defaultTask)
                    }
                }
                val schedulerConfig = newConfig.taskSchedulerConfig
                // Only the task list changes; copy keeps every other field of the received config.
                val mergedConfig = newConfig.copy(
                    taskSchedulerConfig = TaskSchedulerConfig(
                        schedulerConfig.taskConfig,
                        taskItemConfigs,
                        schedulerConfig.useTelephonyCallState
                    )
                )
                val applied = ConfigMapSuccess(mergedConfig)
                mergedConfig.toString()
                Logger.debug()

                // Serialise the merged config and persist it
                val serviceLocator = configRepository.serviceLocator
                val configJsonMapper = serviceLocator.configJsonMapper()
                // The first element of the mapper pair serialises the measurement config;
                // task_config, tasks and use_telephony_call_state are then added to that same
                // object.
                val jsonConfig = MeasurementConfigJsonMapper.toJson(
                    configJsonMapper.first as MeasurementConfigJsonMapper,
                    mergedConfig.measurementConfig
                )
                val schedulerJsonMapper = configJsonMapper.second as SchedulerConfigHolder
                val taskSchedulerConfig = mergedConfig.taskSchedulerConfig
                val taskConfigMapper = schedulerJsonMapper.second as MeasurementHelper
                val taskConfig = taskSchedulerConfig.taskConfig
                // Any failure while mapping delays is reported and replaced by an empty object, so
                // the rest of the config is still saved.
                val taskConfigJson = try {
                    val json = JSONObject()
                    val delays = taskConfig.crossTaskDelays.map {
                        (taskConfigMapper.first as CrossTaskDelayJsonMapper).toJson(it)
                    }
                    val delaysArray = JSONArray()
                    for (delay in delays) {
                        delaysArray.put(delay)
                    }
                    json.put("cross_task_delays", delaysArray)
                    json
                } catch (e: Exception) {
                    CrashReporter.reportException(e)
                    JSONObject()
                }
                jsonConfig.put("task_config", taskConfigJson)
                val taskItemMapper = schedulerJsonMapper.first as TriggerRegistry
                val taskItems = taskSchedulerConfig.taskItemConfigs
                // Only JSONException is caught here: it is reported and yields an empty tasks
                // array, while any other exception leaves applyConfig.
                val tasksJson = try {
                    val tasksArray = JSONArray()
                    for (taskItem in taskItems) {
                        tasksArray.put(taskItemMapper.taskItemToJson(taskItem))
                    }
                    tasksArray
                } catch (e: JSONException) {
                    taskItemMapper.serviceLocator.crashReporter()
                    CrashReporter.reportException(e)
                    JSONArray()
                }
                jsonConfig.put("tasks", tasksJson)
                jsonConfig.put("use_telephony_call_state", taskSchedulerConfig.useTelephonyCallState)
                // The identifying metadata sits beside config inside content, and the whole is
                // wrapped in one outer object.
                val content = JSONObject()
                content.put("lastModifiedAt", mergedConfig.lastModifiedAt)
                content.put("metaId", mergedConfig.metaId)
                content.put("config_id", mergedConfig.configId)
                content.put("config_hash", mergedConfig.configHash)
                content.put("cohort_id", mergedConfig.cohortId)
                content.put("config", jsonConfig)
                val configString = JSONObject().apply {
                    put("content", content)
                }.toString()
                if (configString.isNotEmpty()) {
                    // The repository and the stored JSON are both updated before the hash check,
                    // so they hold the merged config even when nothing after it runs.
                    configRepository.currentConfig = mergedConfig
                    serviceLocator.preferencesRepository().putString("sdk_config_json-back", configString)
                }

                val newConfigHash = newConfig.configHash
                // Example: cached hash h1 with new hash h1 skips the rest, while new hash h2 or an
                // empty hash runs it. An empty hash reruns reconciliation on every call but never
                // records an update time below.
                if (newConfigHash.isEmpty() || newConfigHash != cachedConfig.configHash) {
                    val appliedConfig = applied.config
                    if (appliedConfig.configHash.isNotEmpty()) {
                        val currentTimeMillis = System.currentTimeMillis()
                        configRepository.serviceLocator.keyValueRepository()
                            .saveLastUpdateTime(currentTimeMillis, "back")
                    }
                    featureToggler.onConfigChanged(appliedConfig)
                    // Reads configRepository.currentConfig, which already holds the merged config
                    // set above.
                    reconcileTasks()
                    val sdkPriorityList = appliedConfig.measurementConfig.sdkPrioritySettings.sdkPriorityList
                    CoroutineLauncher.putString(
                        sdkInSdkPreferencesRepository.preferences(),
                        "sdkPriorityList",
                        sdkPriorityList
                    )
                }
            }
            is ConfigMapError -> {
                Logger.debug()
                // The full raw JSON goes into the report message.
                CrashReporter.reportError(result.cause, "Unable to initialise config: $configJson")
            }
            else -> Unit
        }
    }

    fun rescheduleAllTasks() {
        // All triggers are cleared, then each current task's execute and interruption triggers are
        // registered under the registry lock and the registry is refreshed.
        triggerRegistry.clearTriggers()
        val registry = triggerRegistry
        // The config and the mapper here come from the registry's service locator, not from this
        // class's own fields.
        val tasks = registry.serviceLocator.configRepository().currentConfig.taskSchedulerConfig.taskItemConfigs.map {
            registry.serviceLocator.taskItemConfigMapper().toTask(it)
        }
        synchronized(registry.lock()) {
            for (task in tasks) {
                TriggerRegistry.registerTriggers(registry, task.executeTriggers)
                TriggerRegistry.registerTriggers(registry, task.interruptionTriggers)
            }
        }
        registry.refreshTriggers()
    }

    fun reconcileTasks() {
        // Tasks are built from the config that applyConfig already saved.
        val configClientTasks = configRepository.currentConfig.taskSchedulerConfig.taskItemConfigs.map {
            taskItemConfigMapper.toTask(it)
        }

        synchronized(taskScheduler.lock) {
            // Stored tasks are read, pruned and matched under one hold of the scheduler lock.
            val foundConfigClientTasks = taskScheduler.taskRepository.allTasks()
            taskScheduler.removeStaleTasks(configClientTasks, foundConfigClientTasks)

            for (clientTask in configClientTasks) {
                clientTask.summary()
                // Config tasks and stored tasks are matched by name only, and the first stored
                // match is used.
                val foundClientTask = foundConfigClientTasks.firstOrNull {
                    it.name == clientTask.name
                }
                if (foundClientTask == null) {
                    // A new task is scheduled here only when its schedule is not persistent; a new
                    // persistent task is not scheduled by this method.
                    if (!clientTask.schedule.persist) {
                        taskScheduler.scheduleTask(clientTask)
                        continue
                    }
                    clientTask.summary()
                    continue
                }
                clientTask.summary()
                // updateTask combines the config task with the stored one, and its result, not the
                // config task, is what gets rescheduled.
                val clientTaskUpdated = taskScheduler.updateTask(clientTask, foundClientTask)
                if (!clientTask.schedule.persist) {
                    // Existing non-persistent tasks are rescheduled with the preconfigured-task
                    // trigger type; persistent ones are updated but not rescheduled here.
                    TaskScheduler.reschedule(
                        taskScheduler,
                        clientTaskUpdated,
                        true,
                        ConnectionTriggerType.SCHEDULE_PRECONFIGURED_TASK_TRIGGER,
                        2
                    )
                }
            }
        }

        // Runs after the scheduler lock is released and rebuilds triggers for the reconciled set.
        rescheduleAllTasks()
    }
}
