package events

/** Why a task is (re)scheduled: the trigger kinds of app.trigger, under the name the commands import. */
typealias TriggerReason = app.trigger.ConnectionTriggerType
