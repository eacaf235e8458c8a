package app.config

/** A connection's state. */
enum class ConnectionStatus { CONNECTED, DISCONNECTED, UNKNOWN }
