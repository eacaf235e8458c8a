package app.network.state

/** Handed to each measurement job (also imported as app.connection.ConnectionRepository). */
open class ConnectionRepository
