package app.database.statement

/** The app's logger is app.logging.Logger2. */
typealias Logger2 = app.logging.Logger2
