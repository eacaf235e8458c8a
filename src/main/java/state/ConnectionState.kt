package state

/** The main screen's last known connectivity, as AppBroadcastReceiver sets it. */
enum class ConnectionState { UNKNOWN, CONNECTED, DISCONNECTED }
