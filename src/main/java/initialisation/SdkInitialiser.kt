package initialisation

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import app.sdk.SdkInitializer
import events.TriggerReason
import keepalive.KeepAliveScheduler
import locator.SdkServiceLocator

/**
 * Initialises the SDK with the app's api key, in the main process and only when the coexistence
 * gate (SdkInitializer.isInitAllowed) lets this app run it: the key is stored, the stored tasks are
 * scheduled and, with a network known, the first keep-alive job.
 */
object SdkInitialiser {
    @Volatile
    var initialised = false
        private set

    @JvmStatic
    fun initialise(application: Application, apiKey: String) {
        val locator = SdkServiceLocator.instance(application)
        val gate = SdkInitializer(application, application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager,
            locator.sdkIdStore(), locator.apiKeyDecryptor())
        if (!gate.isMainProcess || !gate.isInitAllowed) return
        locator.sdkDataRepository().saveApiKey(apiKey)
        locator.configRepository().refresh()
        initialised = true
        locator.jobScheduler().rescheduleTasks(TriggerReason.SCHEDULE_PRECONFIGURED_TASK_TRIGGER)
        locator.networkStore().cachedNetwork()?.let { KeepAliveScheduler.schedule(application, it) }
    }
}
