package initialisation

import android.app.Application
import events.TriggerReason
import locator.SdkServiceLocator

/** Initialises the SDK with the app's api key: the key is stored and the stored tasks are scheduled. */
object SdkInitialiser {
    @Volatile
    var initialised = false
        private set

    @JvmStatic
    fun initialise(application: Application, apiKey: String) {
        val locator = SdkServiceLocator.instance(application)
        locator.sdkDataRepository().saveApiKey(apiKey)
        locator.configRepository().refresh()
        initialised = true
        locator.jobScheduler().rescheduleTasks(TriggerReason.SCHEDULE_PRECONFIGURED_TASK_TRIGGER)
    }
}
