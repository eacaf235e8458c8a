package app.analytics

import android.app.Application
import android.util.Log

/**
 * Stand-in for the analytics service, which can't be had here: events are written to the log and
 * kept in [events] instead of being sent.
 */
object AnalyticsTracker {
    val events: MutableList<String> = ArrayList()
    var initialised = false
        private set

    fun init(application: Application) {
        initialised = true
    }

    fun logEvent(name: String) = record(name)

    fun trackEvent(name: String) = record(name)

    @JvmStatic
    fun trackEvent(category: String, action: String, label: String) = record("$category/$action/$label")

    private fun record(event: String) {
        synchronized(events) { events.add(event) }
        Log.i("Analytics", event)
    }
}
