package app.util

/** The application context holder is app.context.ContextHolder. */
typealias AppContextHolder = app.context.ContextHolder
