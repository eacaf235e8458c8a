package app.log

/** The app's logger is app.logging.AppLogger. */
typealias Logger = app.logging.AppLogger
