package app.log

/** The app's logger is app.logging.Logger2. */
typealias Logger = app.logging.Logger2
