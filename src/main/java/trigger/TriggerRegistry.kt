package trigger

/** The trigger registry, under the name SdkConfigManager imports. */
typealias TriggerRegistry = app.trigger.TriggerRegistry
