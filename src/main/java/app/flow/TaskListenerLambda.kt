/*
 * Acts as a one-argument function over a fixed task: kind 0 compares task ids, kind 1 reports an
 * add and any other kind reports a removal to a TaskListListener.
 */
package app.flow

import app.config3.ScheduledTask
import app.tasks.TaskListListener

class TaskListenerLambda(
    private val kind: Int,
    private val task: ScheduledTask,
) : (Any?) -> Any? {

    override fun invoke(listener: Any?): Any = when (kind) {
        0 -> task.id == (listener as ScheduledTask).id
        1 -> {
            (listener as TaskListListener).onTaskAdded(task.id, task.name)
            Unit
        }
        else -> {
            (listener as TaskListListener).onTaskRemoved(task.id, task.name)
            Unit
        }
    }

}
