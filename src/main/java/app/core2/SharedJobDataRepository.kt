package app.core2

/** Data the jobs of a task share; handed to each task (e1_2.b). */
open class SharedJobDataRepository
