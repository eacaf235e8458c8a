package app.log

/** Logging levels in increasing order; a logger passes messages at or above its own level. */
enum class LogLevel {
    DEBUG, INFO, WARNING, ERROR, NONE
}
