package locator

import android.app.Application
import android.content.Context
import android.os.IBinder
import app.device.DeviceSdk
import app.tasks.Command
import binding.BinderType
import binding.GetTasksListener
import commands.CancelTaskCommand
import commands.GetTasksCommand
import commands.InitialiseSdkCommand
import commands.ScheduleTaskCommand
import commands.SdkLifecycleCommand
import commands.SetAppVisibilityCommand
import commands.SetCollectionConsentCommand
import commands.UpdateSdkConfigJsonCommand
import ipc.OnTasksResultListenerProxy
import meteor.test.and.grade.internet.connection.speed.R
import scheduling.TaskSchedule
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The SDK's entry: the app calls these, and each builds its command and runs it on the SDK's
 * command thread, one at a time, in the order called. The returned Future completes when the
 * command has run.
 */
object SdkServiceLocator {
    private var locator: ServiceLocator? = null
    private val commands = Executors.newSingleThreadExecutor()

    /** The SDK's locator for this application (made on first use, and anew for another application). */
    @JvmStatic
    @Synchronized
    fun instance(context: Context): ServiceLocator {
        val application = context.applicationContext as Application
        return locator?.takeIf { it.getApplication() === application }
            ?: ServiceLocator(application).also { locator = it }
    }

    internal val current: ServiceLocator get() = locator ?: error("SDK not started")

    @JvmStatic
    fun taskStore(): TaskStore = current.taskStore()

    @JvmStatic
    fun deviceSdk(): DeviceSdk = current.deviceSdk()

    private fun submit(command: Command): Future<*> = commands.submit(command)

    /**
     * Starts the SDK: the api key comes from the sdk_api_key setting (the sdk.api.key system
     * property overrides it) and is stored; then the start step runs, which initialises the SDK
     * once consent has been given and a key exists.
     */
    @JvmStatic
    fun initialise(context: Context): Future<*> {
        val locator = instance(context)
        val apiKey = System.getProperty("sdk.api.key") ?: context.getString(R.string.sdk_api_key)
        if (apiKey.isNotEmpty()) locator.sdkDataRepository().saveApiKey(apiKey)
        return submit(SdkLifecycleCommand(locator, SdkLifecycleCommand.START_SDK))
    }

    @JvmStatic
    fun initialiseWithKey(context: Context, apiKey: String): Future<*> =
        submit(InitialiseSdkCommand(instance(context), apiKey))

    @JvmStatic
    fun scheduleTask(context: Context, id: Long, taskType: String, jobName: String, schedule: TaskSchedule,
                     taskNameOverride: String): Future<*> =
        submit(ScheduleTaskCommand(instance(context), id, taskType, jobName, schedule, taskNameOverride))

    @JvmStatic
    fun cancelTask(context: Context, taskId: Long): Future<*> = submit(CancelTaskCommand(instance(context), taskId))

    /** Sends the task summaries to the client's OnTasksResultListener binder. */
    @JvmStatic
    fun getTasks(context: Context, onTasksResultListener: IBinder): Future<*> {
        val locator = instance(context)
        locator.listenerRegistry().listeners[BinderType.GET_TASKS] =
            GetTasksListener(OnTasksResultListenerProxy(onTasksResultListener))
        return submit(GetTasksCommand(locator))
    }

    @JvmStatic
    fun setCollectionConsent(context: Context, consentGiven: Boolean): Future<*> =
        submit(SetCollectionConsentCommand(instance(context), consentGiven))

    @JvmStatic
    fun setAppVisibility(context: Context, appVisible: Boolean): Future<*> =
        submit(SetAppVisibilityCommand(instance(context), appVisible))

    @JvmStatic
    fun updateConfigJson(context: Context, configJson: String): Future<*> =
        submit(UpdateSdkConfigJsonCommand(instance(context), configJson))

    /** One lifecycle step: START_SDK, SCHEDULE_TASK_CHECK, RESTART_TASKS, else stop everything. */
    @JvmStatic
    fun lifecycle(context: Context, mode: Int): Future<*> = submit(SdkLifecycleCommand(instance(context), mode))
}
