package app.core

/** The app a task's jobs run in (handed to the jobs through JobDependencies). */
open class AppIdentity
