package app.logging

import app.events.NetworksLoaded

/** Receives app events to log. */
interface EventLogger {
    fun onEvent(event: NetworksLoaded)
}
