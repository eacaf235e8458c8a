package app.shared

/** Handed to each task (e1_2.b). */
open class TaskNetworkStatsCollectorFactory
