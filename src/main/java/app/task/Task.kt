package app.task

/** The SDK task, under the name the task-config mapper imports. */
typealias Task = tasks.Task
