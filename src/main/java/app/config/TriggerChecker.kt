package app.config

import task.Task

interface TriggerChecker {
    fun areTriggersMet(task: Task, triggers: List<Any>): Boolean
}
