package app.config3

/** The task scheduler, under the name SdkConfigManager uses. */
typealias TaskScheduler = scheduling.TaskScheduler
