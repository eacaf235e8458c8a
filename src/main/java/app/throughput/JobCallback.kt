package app.throughput

import app.events.Event

/** What a video test tells its job while it runs: errors, its events, the first frame. */
interface JobCallback {
    fun onError(exception: Exception)

    fun onEvents(eventName: String, events: Array<Event>?)

    fun onFirstFrame()
}
