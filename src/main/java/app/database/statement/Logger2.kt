package app.database.statement

/** The app's logger is app.logging.AppLogger. */
typealias Logger2 = app.logging.AppLogger
