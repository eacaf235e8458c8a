package app.repository

typealias ConnectionRepository = app.network.state.ConnectionRepository
typealias LocationRepository = app.core2.LocationRepository

/** Where a task's job results are kept; handed to each task (e1_2.b). */
open class JobResultRepository
