package app.config3

/** The trigger checker, under the name the data sources import. */
typealias TriggerChecker = app.config.TriggerChecker

/** The trigger checker in its role as a data source's listener. */
typealias TriggerListener = app.config.TriggerChecker
