package app.core2

import app.connection.NetworkEventStabiliser

/** Hands default-network events to the stabiliser. */
class ConnectivityListener(val eventSink: NetworkEventStabiliser)
