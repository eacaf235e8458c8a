package factory

import android.util.Log
import locator.ServiceLocator

/** Builds tasks for ScheduleTaskCommand; [variant] picks the locator parts it uses. */
class TaskFactory(val serviceLocator: ServiceLocator, val variant: Int) {

    class TaskLogger {
        fun logError(message: String) {
            Log.e("TaskFactory", message)
        }
    }

    fun logger(): TaskLogger = TaskLogger()

    fun taskStatusRepository(): Any = serviceLocator.taskStore()

    fun jobResultsProvider(): Any = serviceLocator.resultStores()

    fun taskContextProvider(): Any = serviceLocator.locatorHolder()

    companion object {
        /** The name of the custom task that runs this job. */
        @JvmStatic
        fun taskNameFor(jobName: String): String = "custom_$jobName"
    }
}
