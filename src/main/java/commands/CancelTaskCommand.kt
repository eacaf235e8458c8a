/*
 * Cancels one task by id: it finds the task among all tasks in the task store, stops it with true,
 * cancels it on the platform scheduler and clears its job handle. An unknown id does nothing.
 */
package commands

import app.tasks.Command
import locator.SdkServiceLocator
import locator.ServiceLocator

internal class CancelTaskCommand(val serviceLocator: ServiceLocator, val taskId: Long) : Command {

    override fun run() {
        SdkServiceLocator.taskStore().repository.getAll()
            .find { task -> task.id == taskId }
            ?.let { task ->
                val jobScheduler = serviceLocator.jobScheduler()
                task.describe()
                task.stop(true)
                task.describe()
                jobScheduler.platformScheduler.cancel(task)
                task.jobHandle = null
            }
    }
}
