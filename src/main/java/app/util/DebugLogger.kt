package app.util

/** The app's logger is app.logging.Logger2. */
typealias DebugLogger = app.logging.Logger2
