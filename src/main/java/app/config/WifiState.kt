package app.config

/** A connection's state (also imported as ConnectionStatus). */
enum class WifiState { CONNECTED, DISCONNECTED, UNKNOWN }
