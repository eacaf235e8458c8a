/*
 * Runs one of four SDK lifecycle actions chosen by mode. Start checks device support, performs a
 * one-time migration from a legacy database, and then initialises the SDK if consent and an API
 * key exist. The task check reschedules tasks. Restart refreshes device and result-store state,
 * prunes registered jobs and fetches config again. Any other mode, ALL_TASKS_COMPLETE included,
 * tears everything down. Several steps post work to executors, so run returns before that work
 * finishes.
 */
package commands

import android.database.sqlite.SQLiteException
import data.DeviceRepositoryTask
import data.KeyValueRepository
import database.DatabaseConnection
import events.TriggerReason
import app.tasks.Command
import locator.SdkServiceLocator
import locator.ServiceLocator
import mapping.TaskMapper
import migration.DatabaseMigrator
import results.ResultTaskCommand
import runnables.ResultStoreTask
import storage.PreferenceUtils
import storage.SdkDataRepository

/**
 * Values of mode outside 0 to 2 all take the teardown branch.
 */
internal class SdkLifecycleCommand(val serviceLocator: ServiceLocator, val mode: Int) : Command {

    companion object {
        const val START_SDK = 0
        const val SCHEDULE_TASK_CHECK = 1
        const val RESTART_TASKS = 2
        const val ALL_TASKS_COMPLETE = 3
    }

    override fun run() {
        when (mode) {
            START_SDK -> {
                // migrate the legacy database once, then initialise the sdk if consent was given
                if (serviceLocator.deviceSdk().isSupported()) {

                    // The migrator is built once, using a separate DatabaseConnection over the
                    // locator holder's database helper, and is cached on the locator so later
                    // starts reuse it. The task mapper is likewise created lazily.
                    val migrationUtil =
                        serviceLocator._databaseMigrator
                            ?: run {
                                val legacyDatabase = DatabaseConnection(
                                    serviceLocator.locatorHolder().serviceLocator.databaseHelper()
                                )
                                val legacyKeyValueRepository =
                                    KeyValueRepository(legacyDatabase, serviceLocator.keyValueSerializer())
                                if (serviceLocator._taskMapper == null) {
                                    serviceLocator._taskMapper = TaskMapper(serviceLocator)
                                }
                                val legacyDataRepository = SdkDataRepository(
                                    legacyDatabase,
                                    serviceLocator._taskMapper!!,
                                    serviceLocator.taskSerializer()
                                )
                                DatabaseMigrator(
                                    legacyDataRepository,
                                    serviceLocator.taskStore(),
                                    legacyKeyValueRepository,
                                    serviceLocator.keyValueRepository(),
                                    serviceLocator.sdkIdStore(),
                                    serviceLocator.databaseHelper()
                                )
                            }.also { serviceLocator._databaseMigrator = it }

                    val applicationContext = serviceLocator.getApplication().applicationContext
                    val databaseHelper = migrationUtil.databaseHelper
                    val databasePath = applicationContext.getDatabasePath(databaseHelper.databaseName)
                    val exists = databasePath.exists()
                    // Migration runs only when the database file exists, its name differs from the
                    // literal checked here, and the done flag is unset.
                    if (exists && databaseHelper.databaseName != "raltatia-database") {
                        val keyValueRepository = migrationUtil.keyValueRepository
                        if (!keyValueRepository.getBoolean("is_legacy_migration_done")) {
                            val sdkIdStore = migrationUtil.sdkIdStore
                            val runningSdkId = sdkIdStore.runningSdkId()
                            // Example: running id "3" with id list ["3", "7", "9"] writes "16" as
                            // the running id and "7,9" as sdkInTheAppList. A null list writes only
                            // the running id.
                            if (runningSdkId != "16") {
                                val otherSdkIds = sdkIdStore.sdkIdList()?.filter { it != runningSdkId }
                                PreferenceUtils.putString(sdkIdStore.preferences(), "runningSdkId", "16")
                                if (otherSdkIds != null) {
                                    val sdkIdListInTheApp = otherSdkIds.toMutableList()
                                    PreferenceUtils.putString(
                                        sdkIdStore.preferences(),
                                        "sdkInTheAppList",
                                        sdkIdListInTheApp.joinToString(",")
                                    )
                                }
                            }
                            // Tasks are migrated before settings. An SQLiteException from either
                            // is caught, so the done flag below is still set and the migration is
                            // not attempted again.
                            try {
                                migrationUtil.migrateTasks()
                                migrationUtil.migrateSettings()
                            } catch (e: SQLiteException) {
                            }
                            keyValueRepository.putBoolean("is_legacy_migration_done", true)

                            // the legacy database is no longer needed
                            val legacyDatabaseHelper = serviceLocator.databaseHelper()
                            // The helper is closed before its database file is deleted, and any
                            // failure here is ignored so startup continues.
                            try {
                                legacyDatabaseHelper.close()
                                applicationContext.deleteDatabase(legacyDatabaseHelper.databaseName)
                            } catch (e: Exception) {
                            }
                            serviceLocator.configRepository().refresh()

                            val configUpdater = serviceLocator.configUpdater()
                            val configRepository = configUpdater.configRepository
                            // Unless the config is fixed, the last update time for "back" is set
                            // to -1 before fetchConfig is called.
                            if (!configRepository.usesFixedConfig()) {
                                configRepository.serviceLocator.keyValueRepository().saveLastUpdateTime(-1L, "back")
                            }
                            configUpdater.fetchConfig()
                        }
                    }

                    val sdkDataRepository = serviceLocator.sdkDataRepository()
                    val hasConsent = serviceLocator.privacyRepository().isGdprConsentGiven()
                    val apiKey = sdkDataRepository.getApiKey()
                    // Both consent and a stored API key are required, and InitialiseSdkCommand
                    // then runs inline on this thread rather than being queued.
                    if (hasConsent && apiKey != null) {
                        InitialiseSdkCommand(serviceLocator, apiKey).run()
                    }
                }

            }
            SCHEDULE_TASK_CHECK ->
                serviceLocator.jobScheduler().rescheduleTasks(TriggerReason.RESCHEDULE_TASK_COMMAND_TRIGGER)
            RESTART_TASKS -> {
                // The config is read once, before the later steps, and this same object is later
                // passed to the config observer.
                val config = serviceLocator.configRepository().currentConfig

                val deviceRepository = serviceLocator.deviceRepository()
                // DeviceRepositoryTask with mode 0 runs on the repository's executor, so it
                // completes asynchronously.
                deviceRepository.executor.execute(DeviceRepositoryTask(deviceRepository, 0))

                // drop the registered jobs; jobs from api level 23 only where supported
                serviceLocator.jobRegistry().let {
                    // Example: a job with apiLevel 26 stays registered on a device without
                    // cancellation support, while a job with apiLevel 21 is removed either way.
                    synchronized(it.lock) {
                        for (job in it.jobs) {
                            if (job.apiLevel >= 23) {
                                if (SdkServiceLocator.deviceSdk().isJobCancellationSupported()) {
                                    it.remove(job.id)
                                }
                                continue
                            }
                            it.remove(job.id)
                        }
                    }
                }

                // Each result store gets a ResultStoreTask with mode 6, queued on its own
                // executor.
                serviceLocator.resultStores().forEach { it.executor.execute(ResultStoreTask(it, 6)) }

                serviceLocator.configObserver().onConfigChanged(config)

                serviceLocator.configUpdater().run {
                    // As after migration, the "back" update time is set to -1 unless the config is
                    // fixed, and then fetchConfig runs.
                    if (!configRepository.usesFixedConfig()) {
                        configRepository.serviceLocator.keyValueRepository().saveLastUpdateTime(-1L, "back")
                    }
                    fetchConfig()
                }
            }
            else -> {
                // stop all jobs and clear the stored state
                val deviceRepository = serviceLocator.deviceRepository()
                try {
                    // A failure to remove the stored last location is ignored, so teardown
                    // continues.
                    deviceRepository.preferences.remove("key_last_location")
                } catch (e: Exception) {
                }

                serviceLocator.jobScheduler().run {
                    // The steps run in this order: cancel all with true, cancel and remove each
                    // scheduled task on the platform scheduler, clear running tasks under their
                    // own monitor, cancel the timer, and stop listening to broadcasts.
                    cancelAll(true)
                    taskRepository.getScheduledTasks().forEach {
                        platformScheduler.cancel(it)
                        platformScheduler.remove(it)
                    }
                    synchronized(taskTracker.runningTasks) {
                        taskTracker.runningTasks.clear()
                    }
                    taskTimer.cancel()
                    broadcastReceiverManager.stopListeningToBroadcasts()
                }

                // After the scheduler stops, the job registry is cleared, monitoring stops, and
                // each result store queues a ResultTaskCommand with true on its executor.
                serviceLocator.jobRegistry().clear()

                serviceLocator.monitoringManager().stop()

                serviceLocator.resultStores().forEach {
                    it.executor.execute(ResultTaskCommand(true, it))
                }
            }
        }
    }
}
