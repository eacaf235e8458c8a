package connection

/** Kind of the active connection. */
enum class ConnectionType {
    CELLULAR,
    WIFI,
    NONE
}
