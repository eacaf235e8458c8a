package app.repository

typealias ConnectionRepository = app.network.state.ConnectionRepository
typealias LocationRepository = app.core2.LocationRepository

/** Where a task's job results are kept; handed to each task (JobDependencies.buildTask). */
open class JobResultRepository
