package app.config

/** The active network after a change: its legacy type (-1 for none) and that type described. */
data class ConnectionDetails(val networkType: Int, val description: String)
