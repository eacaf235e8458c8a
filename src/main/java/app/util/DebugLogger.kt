package app.util

/** The app's logger is app.logging.AppLogger. */
typealias DebugLogger = app.logging.AppLogger
