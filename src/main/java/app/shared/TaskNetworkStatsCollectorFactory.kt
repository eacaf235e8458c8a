package app.shared

/** Handed to each task (JobDependencies.buildTask). */
open class TaskNetworkStatsCollectorFactory
