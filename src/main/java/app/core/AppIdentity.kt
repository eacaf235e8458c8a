package app.core

/** The app a task's jobs run in (handed to the jobs through e1_2). */
open class AppIdentity
