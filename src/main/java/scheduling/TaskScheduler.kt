package scheduling

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.config3.ScheduledTask
import app.core2.ActiveConfig
import app.core2.GdprConsentChecker
import app.core2.KeyValueRepository
import app.core2.TaskQueue
import app.core2.TaskRepository
import app.hub.ComponentHub
import app.jobs.JobScheduleData
import app.trigger.ConnectionTriggerType
import app.trigger.TaskTriggerChecker
import app.trigger.TriggerDataSource
import app.trigger.base.Trigger
import com.raltatia.sdk.data.task.JobSchedulerService
import events.TriggerReason
import locator.ResultStore
import locator.ServiceLocator
import task.TaskState
import tasks.Task
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/** The scheduled tasks, by id. */
class TaskStoreRepository(override val keyValueRepository: KeyValueRepository) : TaskRepository {
    private val tasks = LinkedHashMap<Long, Task>()
    private val runCounts = HashMap<Long, Int>()

    fun getAll(): List<Task> = synchronized(tasks) { tasks.values.toList() }

    fun getScheduledTasks(): List<Task> = getAll()

    fun allTasks(): List<Task> = getAll()

    override fun getAllTasks(): List<task.Task> = getAll()

    fun put(task: Task) = synchronized(tasks) { tasks[task.id] = task }

    fun get(id: Long): Task? = synchronized(tasks) { tasks[id] }

    fun remove(id: Long) = synchronized(tasks) { tasks.remove(id); runCounts.remove(id) }

    fun runCount(id: Long): Int = synchronized(tasks) { runCounts[id] ?: 0 }

    /** Records a finished run: its time becomes the schedule's last run time. */
    fun recordRun(id: Long, time: Long) = synchronized(tasks) {
        val task = tasks[id] ?: return@synchronized
        tasks[id] = task.copy(schedule = task.schedule.copy(lastRunTime = time))
        runCounts[id] = (runCounts[id] ?: 0) + 1
    }
}

/** A platform job registered for a task. */
class JobEntry(val id: Long, val apiLevel: Int)

/** The platform (JobScheduler) jobs the SDK has registered. */
class JobRegistry(private val context: Context) {
    val lock = Any()
    private val entries = LinkedHashMap<Long, JobEntry>()

    /** A snapshot, so that remove() may be called while iterating it. */
    val jobs: List<JobEntry> get() = synchronized(lock) { entries.values.toList() }

    fun add(entry: JobEntry) = synchronized(lock) { entries[entry.id] = entry }

    /** Cancels the platform job and forgets it. */
    fun remove(id: Long) {
        synchronized(lock) { entries.remove(id) }
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(id.toInt())
    }

    fun clear() = jobs.forEach { remove(it.id) }
}

/** Runs tasks at their time through the platform JobScheduler (JobSchedulerService). */
class PlatformScheduler(
    private val context: Context,
    private val repository: TaskStoreRepository,
    private val jobRegistry: JobRegistry
) {
    fun schedule(task: Task, delayMs: Long) {
        val job = JobInfo.Builder(task.id.toInt(), ComponentName(context, JobSchedulerService::class.java))
            .setMinimumLatency(delayMs)
            .build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(job)
        jobRegistry.add(JobEntry(task.id, Build.VERSION.SDK_INT))
        task.jobHandle = JobScheduleData(task)
    }

    /** Cancels the task's platform job; the task is no longer scheduled. */
    fun cancel(task: Task) {
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(task.id.toInt())
        repository.remove(task.id)
    }

    /** Forgets the task's platform job. */
    fun remove(task: Task) = jobRegistry.remove(task.id)
}

/** The tasks that are running, each on the task executor. */
class TaskTracker(private val executor: ExecutorService) {
    val runningTasks: MutableMap<Long, Future<*>> = HashMap()

    /** Runs [body] unless the task is running already; [done] follows either way. */
    fun run(task: Task, done: () -> Unit, body: () -> Unit) {
        synchronized(runningTasks) {
            if (runningTasks.containsKey(task.id)) return done()
            runningTasks[task.id] = executor.submit {
                try {
                    body()
                } finally {
                    synchronized(runningTasks) { runningTasks.remove(task.id) }
                    done()
                }
            }
        }
    }

    fun stop(task: Task, cancelled: Boolean) {
        synchronized(runningTasks) { runningTasks.remove(task.id) }?.cancel(cancelled)
    }
}

/** Delayed steps on the main thread; cancel() drops the pending ones. */
class TaskTimer {
    private val handler = Handler(Looper.getMainLooper())

    fun post(delayMs: Long, step: Runnable) = handler.postDelayed(step, delayMs)

    fun cancel() = handler.removeCallbacksAndMessages(null)
}

/**
 * Screen, battery, power and connectivity / Wi-Fi broadcasts and default-network changes, passed
 * to the data sources of the watched triggers.
 */
class BroadcastReceiverManager(private val context: Context) : BroadcastReceiver() {
    private val sources = LinkedHashSet<TriggerDataSource>()
    private var listening = false
    private val connectivity get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = refresh()
        override fun onLost(network: Network) = refresh()
    }

    fun listen(source: TriggerDataSource) {
        synchronized(sources) {
            sources.add(source)
            if (!listening) {
                listening = true
                context.registerReceiver(this, IntentFilter(Intent.ACTION_SCREEN_ON).apply {
                    addAction(Intent.ACTION_SCREEN_OFF)
                    addAction(Intent.ACTION_BATTERY_CHANGED)
                    addAction(Intent.ACTION_POWER_CONNECTED)
                    addAction(Intent.ACTION_POWER_DISCONNECTED)
                    addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                    addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                })
                connectivity.registerDefaultNetworkCallback(networkCallback)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) = refresh()

    private fun refresh() {
        synchronized(sources) { sources.toList() }.forEach { it.refresh() }
    }

    fun stopListeningToBroadcasts() {
        synchronized(sources) {
            sources.clear()
            if (listening) {
                context.unregisterReceiver(this)
                connectivity.unregisterNetworkCallback(networkCallback)
            }
            listening = false
        }
    }
}

/**
 * Schedules, runs and cancels the SDK's tasks. A task without execute triggers runs through the
 * platform scheduler after its initial delay; one with triggers is watched by the trigger checker
 * and runs when they all hold. Every run passes the trigger-rule gate first.
 */
class TaskScheduler(private val serviceLocator: ServiceLocator) {
    val lock = Any()
    val taskRepository = TaskStoreRepository(serviceLocator.keyValueRepository())
    val platformScheduler =
        PlatformScheduler(serviceLocator.getApplication(), taskRepository, serviceLocator.jobRegistry())
    val taskTracker = TaskTracker(serviceLocator.taskExecutor())
    val taskTimer = TaskTimer()
    val broadcastReceiverManager = BroadcastReceiverManager(serviceLocator.getApplication())
    val taskQueue = TaskQueue(serviceLocator.timeSource())

    val triggerChecker = TaskTriggerChecker(
        {
            taskRepository.getAll().filter { it.executeTriggers.isNotEmpty() }
                .map { TaskTriggerChecker.WatchedTask(it, it.executeTriggers) }
        },
        { task: ScheduledTask -> taskRepository.get(task.id)?.takeIf { runsLeft(it) }?.let { execute(it) } }
    )

    private val gate = ComponentHub(
        serviceLocator.configRepository(), triggerChecker, serviceLocator.triggerFactory(), taskRepository,
        serviceLocator.timeSource()
    )

    fun scheduleTask(task: Task, triggerType: TriggerReason = TriggerReason.SCHEDULE_PRECONFIGURED_TASK_TRIGGER) {
        synchronized(lock) {
            taskRepository.put(task)
            if (task.executeTriggers.isEmpty()) {
                platformScheduler.schedule(task, task.schedule.initialDelayMs)
            } else {
                watch(task.executeTriggers + task.interruptionTriggers)
            }
        }
    }

    private fun watch(triggers: List<Trigger>) {
        val sources = triggers.map { it.dataSource }.distinct()
        for (source in sources) {
            broadcastReceiverManager.listen(source)
            if (source.listener !== triggerChecker) {
                source.listener = triggerChecker
                serviceLocator.monitoringManager().add(source)
            }
        }
        sources.forEach { it.start() }
        // Connection triggers are checked again once the default network has settled after a change.
        if (sources.any { it.getCategory() == ConnectionTriggerType.CONNECTION_CHANGED_TRIGGER }) {
            val connectionChanged = serviceLocator.triggerFactory().connectionChanged
            connectionChanged.listener = triggerChecker
            serviceLocator.monitoringManager().add(connectionChanged)
        }
    }

    /** Cancels the stored tasks of the configured schedule that the config no longer has (by name). */
    fun removeStaleTasks(configTasks: List<Task>, storedTasks: List<Task>) {
        val names = configTasks.map { it.name }.toSet()
        storedTasks.filter { it.isScheduled && it.name !in names }.forEach {
            it.stop(true)
            platformScheduler.remove(it)
            platformScheduler.cancel(it)
        }
    }

    /** The configured task takes the stored one's place, keeping its id, last run and platform job. */
    fun updateTask(configTask: Task, storedTask: Task): Task {
        val updated = configTask.copy(
            id = storedTask.id,
            schedule = configTask.schedule.copy(lastRunTime = storedTask.schedule.lastRunTime),
            jobHandle = storedTask.jobHandle
        )
        taskRepository.put(updated)
        return updated
    }

    /** Schedules every stored task again (its platform job is made anew). */
    fun rescheduleTasks(triggerType: TriggerReason) {
        for (task in taskRepository.getAll()) {
            platformScheduler.remove(task)
            scheduleTask(task.copy(scheduledBy = triggerType), triggerType)
        }
    }

    /** A new config is in force (or the tasks restart): every stored task is scheduled again under it. */
    fun onConfigChanged(config: ActiveConfig) = rescheduleTasks(TriggerReason.SCHEDULE_PRECONFIGURED_TASK_TRIGGER)

    /** Stops every running task. */
    fun cancelAll(cancelled: Boolean) {
        taskRepository.getAll().forEach { it.stop(cancelled) }
    }

    /**
     * Runs the task now, unless consent (gdpr_consent_given) is withdrawn or the trigger-rule gate
     * says to wait: then it keeps its schedule. [done] follows the run, or its skipping.
     */
    fun execute(task: Task, done: () -> Unit = {}) {
        if ((task.privacyRepository as? GdprConsentChecker)?.isGdprConsentGiven() != true ||
            gate.resolveTaskState(task, TaskState.EXECUTE_IMMEDIATELY) == TaskState.DO_NOTHING
        ) {
            scheduleNext(task)
            return done()
        }
        taskTracker.run(task, done) {
            for (job in task.jobs) {
                (job as? app.job.Job)?.execute(task.id, task.name, task.dataEndpoint, false)
            }
            val time = serviceLocator.timeSource().getTimeMillis()
            taskRepository.recordRun(task.id, time)
            serviceLocator.resultStores().forEach { it.add(ResultStore.TaskResult(task.id, task.name, time)) }
            taskQueue.addTask(task)
            scheduleNext(task)
        }
    }

    /** Whether the task's schedule allows another run (repeat count 0: no limit). */
    private fun runsLeft(task: Task) =
        task.schedule.repeatCount == 0 || taskRepository.runCount(task.id) < task.schedule.repeatCount

    /** A repeating task without triggers gets its next platform job while runs remain. */
    private fun scheduleNext(task: Task) {
        if (task.executeTriggers.isEmpty() && task.schedule.repeatPeriodMs > 0 && runsLeft(task)) {
            taskRepository.get(task.id)?.let { platformScheduler.schedule(it, task.schedule.repeatPeriodMs) }
        }
    }

    companion object {
        /** Schedules the task anew (its platform job is made again) for [reason]. */
        @JvmStatic
        fun reschedule(scheduler: TaskScheduler, task: Task, cancelFirst: Boolean, reason: TriggerReason, attempts: Int) {
            if (cancelFirst) scheduler.platformScheduler.remove(task)
            scheduler.scheduleTask(task, reason)
        }
    }

    /** The platform job of this task id is due (JobSchedulerService); [done] follows the run. */
    @JvmOverloads
    fun onJobDue(id: Long, done: () -> Unit = {}) {
        taskRepository.get(id)?.let { execute(it, done) } ?: done()
    }
}
