package app.connection

/** Holds the target a sender reports its completion to (UdpSendJob reads it as a SendConfig). */
open class ConnectionDetailsFetcher(var target: Any?)
