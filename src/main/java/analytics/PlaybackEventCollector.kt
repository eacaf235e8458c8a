package analytics

import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.util.Clock
import com.google.android.exoplayer2.util.ListenerSet

/** The player's analytics collector; TargetRunnable code 12 is its release step (player-released event, then listeners released). */
class PlaybackEventCollector(clock: Clock) : DefaultAnalyticsCollector(clock) {
    /** The collector's listeners (private in the library). */
    @Suppress("UNCHECKED_CAST")
    val listeners: ListenerSet<AnalyticsListener>
        get() = DefaultAnalyticsCollector::class.java.getDeclaredField("listeners")
            .apply { isAccessible = true }.get(this) as ListenerSet<AnalyticsListener>

    fun currentEventTime(): AnalyticsListener.EventTime = generateCurrentPlayerMediaPeriodEventTime()

    fun sendEvent(eventTime: AnalyticsListener.EventTime, eventFlag: Int, task: EventTask) =
        sendEvent(eventTime, eventFlag, task as ListenerSet.Event<AnalyticsListener>)
}

/** One analytics event for each listener; kind 3: the player was released. */
class EventTask(private val eventTime: AnalyticsListener.EventTime, private val kind: Int) : ListenerSet.Event<AnalyticsListener> {
    override fun invoke(listener: AnalyticsListener) {
        if (kind == 3) listener.onPlayerReleased(eventTime)
    }
}
