package app.tasks

/** Listener told when a task is added to or removed from the task list. */
interface TaskListListener {
    fun onTaskAdded(id: Long, name: String)

    fun onTaskRemoved(id: Long, name: String)
}
