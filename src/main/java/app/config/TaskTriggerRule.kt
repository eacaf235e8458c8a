package app.config

/** A trigger rule: tasks carrying [key] run only when [triggers] are met and [delayMillis] has passed since the last run. */
data class TaskTriggerRule(val key: String, val triggers: List<String>, val delayMillis: Long)
