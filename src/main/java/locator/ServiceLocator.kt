package locator

import android.app.Application
import android.location.LocationManager
import app.config.TaskInfo
import app.config3.SdkConfigManager
import config.ConfigJsonMapper
import delays.CrossTaskDelayJsonMapper
import mapping.MeasurementConfigJsonMapper
import util.SchedulerConfigHolder
import app.core2.ActiveConfig
import app.core2.AppVisibilityRepository
import app.core2.ConfigRepository
import app.core2.GdprConsentChecker
import app.core2.MeasurementSettings
import app.core2.NrStateConfig
import app.core2.ReportSettings
import app.core2.TaskRulesConfig
import app.core2.TriggerRules
import app.device.DeviceSdk
import app.factory.JobFactory
import app.measure.MeasurementHelper
import app.trigger.TriggerDataSource
import binding.BinderType
import data.ValueSerializer
import database.DatabaseConnection
import database.SdkDatabaseHelper
import factory.TaskFactory
import jobs.JobResultListenerFactory
import mapping.TaskMapper
import mapping.TaskSerializer
import migration.DatabaseMigrator
import prefs.SdkPreferencesRepository
import scheduling.JobRegistry
import scheduling.TaskScheduler
import scheduling.TaskStoreRepository
import storage.SdkDataRepository
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The SDK's parts, each made once on first use. The commands reach everything through it; the
 * app reaches the commands through [SdkServiceLocator].
 */
class ServiceLocator(private val application: Application) {
    var _taskFactory: TaskFactory? = null
    var _taskMapper: TaskMapper? = null
    var _databaseMigrator: DatabaseMigrator? = null

    private val parts = HashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> single(name: String, make: () -> T): T =
        synchronized(parts) { parts.getOrPut(name, make) as T }

    fun getApplication(): Application = application

    /** Where the device's network is kept for the keep-alive job. */
    fun networkStore(): NetworkStore = single("networkStore") { NetworkStore(application) }

    companion object {
        /** The locator of the running SDK. */
        @JvmStatic
        val instance: ServiceLocator get() = SdkServiceLocator.current
    }

    fun locatorHolder(): LocatorHolder = single("holder") { LocatorHolder(this) }

    fun deviceSdk(): DeviceSdk = single("deviceSdk") { DeviceSdk() }

    fun timeSource(): MeasurementHelper = single("time") { MeasurementHelper() }

    fun taskExecutor(): ExecutorService = single("executor") { Executors.newFixedThreadPool(2) }

    /** The SDK's settings (key-value pairs). */
    fun keyValueRepository(): PreferencesKeyValueRepository =
        single("kv") { PreferencesKeyValueRepository(application.getSharedPreferences("raltatia-sdk", 0)) }

    /** Where the stored config and its update time are kept. */
    fun preferencesRepository(): PreferencesKeyValueRepository = keyValueRepository()

    fun privacyRepository(): GdprConsentChecker = single("privacy") { GdprConsentChecker(keyValueRepository()) }

    fun sdkIdStore(): SdkPreferencesRepository = single("sdkIds") { SdkPreferencesRepository(application) }

    /** The legacy SDK database (migrated once by SdkLifecycleCommand.START_SDK). */
    fun databaseHelper(): SdkDatabaseHelper = single("legacyDb") { SdkDatabaseHelper(application, "raltatia-sdk.db") }

    fun sdkDatabaseHelper(): SdkDatabaseHelper = single("db") { SdkDatabaseHelper(application, "raltatia-database") }

    fun keyValueSerializer(): ValueSerializer = single("kvSerializer") { ValueSerializer() }

    fun taskSerializer(): TaskSerializer = single("taskSerializer") { TaskSerializer() }

    fun sdkDataRepository(): SdkDataRepository = single("sdkData") {
        SdkDataRepository(DatabaseConnection(sdkDatabaseHelper()), taskConfigMapper(), taskSerializer())
    }

    fun configRepository(): ConfigRepository = single("config") {
        ConfigRepository(
            ActiveConfig(
                TaskRulesConfig(TriggerRules(emptyList())),
                MeasurementSettings(ReportSettings(""), NrStateConfig(emptyList()))
            )
        ).also { it.serviceLocator = this }
    }

    fun configUpdater(): ConfigUpdater = single("configUpdater") { ConfigUpdater(configRepository()) }

    fun configObserver(): TaskScheduler = jobScheduler()

    fun taskConfigMapper(): TaskMapper {
        if (_taskMapper == null) _taskMapper = TaskMapper(this)
        return _taskMapper!!
    }

    fun triggerFactory(): SdkTriggerFactory = single("triggers") { SdkTriggerFactory(application, timeSource()) { configRepository() } }

    /**
     * Makes the configured tasks' jobs (JobDependencies.buildTask) with the settings of the config in force; each job's
     * result is POSTed by JobResultDataMapper.
     */
    fun jobFactory(): JobFactory = single("jobFactory") {
        val mapper = mappers.JobResultDataMapper(app.report.ReportMapper(io.sentry.hints.LambdaMapper { it }, 0), null)
        val jobResults = app.core2.SharedJobDataRepository()
        // The stream sources' and the assistant's shared holder: the stored sub-job results, the config, the dispatch.
        val presenter = app.video.SourceDependencies().apply {
            measurementHelper = MeasurementHelper(application); jobResultRepo = jobResults; configRepo = configRepository()
            dispatchHelper = app.telemetry.DispatchHelper(mapper)
        }
        val dependencies = com.google.android.exoplayer2.JobDependencies().apply {
            a = application; d = presenter; i = MeasurementHelper(); k = com.google.android.gms.internal.measurement.DaemonThreadFactory()
            l = app.core.TutThreadFactory(); m = MeasurementHelper()
        }
        // Each result is reported, and a result of a task is kept for the later jobs of that task (the assistant).
        val reporter = object : app.throughput.JobResultReporter {
            override fun onJobComplete(jobType: String, result: Any) {
                if (result is job.TaskResultInput) synchronized(jobResults.newJobResultStore) {
                    jobResults.newJobResultStore[result.taskId] = jobResults.newJobResultStore[result.taskId].orEmpty() + result
                }
                mapper.onJobComplete(jobType, result)
            }
        }
        JobFactory(application, dependencies, timeSource(), object : app.jobs.JobIdFactory {}, app.database.statement.EventRecorder(),
            app.network.detector.ContinuousNetworkDetector(), app.network.detector.ServiceStateDetector(),
            app.core2.LocationRepository(), app.network.state.ConnectionRepository(),
            { app.throughput.JobConfig(configRepository().currentConfig.sdkConfig) }, reporter, ::apiSecret)
    }

    /** The decryptor of the api key and of the coexistence gate's package names (SdkInitialiser). */
    fun apiKeyDecryptor(): crypto.ApiKeyDecryptor = single("apiKeyDecryptor") {
        val base64 = androidx.fragment.app.PlatformUtils()
        crypto.ApiKeyDecryptor(base64, crypto.MasterKeyHolder(base64))
    }

    /** The api secret that the app's api key holds (ConnectivityMonitor.decryptApiSecrets); null without a key or when it holds none. */
    fun apiSecret(): app.config.ApiSecret? {
        val key = sdkDataRepository().getApiKey() ?: return null
        val cryptor = apiKeyDecryptor()
        return try {
            app.core.ConnectivityMonitor(cryptor, crypto.CryptoStore(cryptor.base64, cryptor)).decryptApiSecrets(key).apiSecret
        } catch (e: Exception) {
            crashReporter().report(e, "The api key holds no api secret")
            null
        }
    }

    fun jobResultListenerFactory(): JobResultListenerFactory = single("results") { JobResultListenerFactory(jobFactory()) }

    fun jobRegistry(): JobRegistry = single("jobs") { JobRegistry(application) }

    fun jobScheduler(): TaskScheduler = single("scheduler") { TaskScheduler(this) }

    fun executionStateProvider(): Any = jobScheduler().taskTracker

    fun taskStatsRepository(): Any = jobScheduler().taskQueue

    fun taskStore(): TaskStore = single("taskStore") { TaskStore(jobScheduler().taskRepository) }

    fun taskSummaryProvider(): TaskStore = taskStore()

    fun listenerRegistry(): ListenerRegistry = single("listeners") { ListenerRegistry() }

    fun appVisibilityRepository(): AppVisibilityRepository =
        single("visibility") { AppVisibilityRepository(application) }

    fun deviceRepository(): DeviceRepository = single("device") {
        DeviceRepository(Executors.newSingleThreadExecutor(), keyValueRepository(), application)
    }

    fun resultStores(): List<ResultStore> = single("resultStores") { listOf(ResultStore(Executors.newSingleThreadExecutor(), taskStore())) }

    fun crashReporter(): app.crash.CrashReporter = single("crash") { app.crash.CrashReporter() }

    fun triggerRegistry(): app.trigger.TriggerRegistry =
        single("triggerRegistry") { app.trigger.TriggerRegistry().also { it.serviceLocator = this } }

    fun crossTaskDelayJsonMapper(): CrossTaskDelayJsonMapper =
        single("crossTaskDelays") { CrossTaskDelayJsonMapper(ConfigJsonMapper(crashReporter(), 0)) }

    fun measurementConfigJsonMapper(): MeasurementConfigJsonMapper = single("configJson") {
        MeasurementConfigJsonMapper(crossTaskDelayJsonMapper(), taskSerializer())
    }

    /** The config JSON mappers: the measurement part, then the scheduler part (task items, task config). */
    fun configJsonMapper(): Pair<MeasurementConfigJsonMapper, SchedulerConfigHolder> = single("configJsonMappers") {
        Pair(
            measurementConfigJsonMapper(),
            SchedulerConfigHolder(triggerRegistry(), MeasurementHelper(crossTaskDelayJsonMapper()))
        )
    }

    fun taskItemConfigMapper(): TaskMapper = taskConfigMapper()

    fun sdkConfigManager(): SdkConfigManager = single("configManager") {
        SdkConfigManager(
            MeasurementHelper(measurementConfigJsonMapper()), configRepository(), jobScheduler(), triggerRegistry(),
            timeSource(), crashReporter(), taskConfigMapper(), SchedulerConfigHolder(), sdkIdStore()
        )
    }

    fun monitoringManager(): MonitoringManager = single("monitoring") { MonitoringManager() }
}

/** Hands the locator to the parts that are given only this holder. */
class LocatorHolder(val serviceLocator: ServiceLocator)

/** The SDK settings in SharedPreferences. */
class PreferencesKeyValueRepository(private val preferences: android.content.SharedPreferences) :
    app.core2.KeyValueRepository {
    override fun getLong(key: String, default: Long): Long = preferences.getLong(key, default)
    override fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)
    override fun putBoolean(key: String, value: Boolean) { preferences.edit().putBoolean(key, value).commit() }
    override fun getString(key: String, default: String?): String? = preferences.getString(key, default)
    override fun putString(key: String, value: String) { preferences.edit().putString(key, value).commit() }
    fun putLong(key: String, value: Long) { preferences.edit().putLong(key, value).commit() }
    fun remove(key: String) { preferences.edit().remove(key).commit() }

    /** When the config of this kind ("back") was last updated; -1 makes the next fetch due. */
    fun saveLastUpdateTime(time: Long, kind: String) = putLong("config_last_update_time-$kind", time)
}

/** The scheduled tasks, and their summaries for clients (GetTasksCommand). */
class TaskStore(val repository: TaskStoreRepository) {
    fun getTasks(): List<TaskInfo> = repository.getAll().map {
        TaskInfo(it.id, it.label ?: it.name, it.name, it.schedule.lastRunTime, repository.runCount(it.id))
    }
}

/** The clients bound to the SDK, by binder type. */
class ListenerRegistry {
    val listeners: MutableMap<BinderType, Any> = java.util.concurrent.ConcurrentHashMap()
}

/** Device state the SDK keeps: the last known location (key_last_location). */
class DeviceRepository(
    val executor: ExecutorService,
    val preferences: PreferencesKeyValueRepository,
    val context: Application
) {
    fun lastKnownLocation(): android.location.Location? = try {
        val manager = context.getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager
        manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
    } catch (e: SecurityException) {
        null
    }
}

/** The results of finished task runs, kept until they are dispatched. */
class ResultStore(val executor: ExecutorService, private val taskStore: TaskStore) {
    class TaskResult(val taskId: Long, val taskName: String, val time: Long)

    val results: MutableList<TaskResult> = ArrayList()

    fun add(result: TaskResult) = synchronized(results) { results.add(result) }

    /** Drops the results of tasks that are no longer scheduled. */
    fun dropUnscheduled() {
        val ids = taskStore.repository.getAll().map { it.id }.toSet()
        synchronized(results) { results.removeAll { it.taskId !in ids } }
    }

    fun clear() = synchronized(results) { results.clear() }
}

/** The trigger data sources the scheduler watches; stop() stops them all. */
class MonitoringManager {
    private val sources = LinkedHashSet<TriggerDataSource>()

    fun add(source: TriggerDataSource) = synchronized(sources) { sources.add(source) }

    fun stop() {
        synchronized(sources) { sources.toList().also { sources.clear() } }.forEach { it.listener = null }
    }
}
