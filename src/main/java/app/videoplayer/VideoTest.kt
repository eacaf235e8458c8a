package app.videoplayer

import android.os.SystemClock
import app.events.Event
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A video test's record of player events (the VideoTestPlayer role, also measurement.VideoTest):
 * the analytics listener reports each event as a name and its fields.
 */
open class VideoTest : Serializable {
    /** The events so far: name and fields, in order. */
    val events: MutableList<Pair<String, List<Event>>> = CopyOnWriteArrayList()
    /** Uptime at which playback was started (SystemClock.uptimeMillis). */
    var startedAt: Long = 0
    var width: Int = 0
    var height: Int = 0
    /** The last player error code, 0 while there is none. */
    var errorCode: Int = 0
    /** The job waiting for this test's result (VideoJobListener) and told of its events (JobCallback). */
    @Transient
    var jobListener: app.throughput.VideoJobListener? = null
    @Transient
    var jobCallback: app.throughput.JobCallback? = null

    open fun addEvent(name: String, fields: List<Event>?) {
        events.add(name to (fields ?: emptyList()))
    }

    fun reportEvent(name: String, fields: List<*>) {
        addEvent(name, fields.filterIsInstance<Event>())
    }

    fun setVideoSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun reportPlayerError(eventTime: EventTime, errorCode: Int) {
        this.errorCode = errorCode
        addEvent("PLAYER_ERROR", listOf(Event(errorCode, "ERROR_CODE")) + getEventTimeData(eventTime))
    }

    /** Milliseconds since [startedAt], the first field of most events. */
    fun elapsedMs(): Long = SystemClock.uptimeMillis() - startedAt

    companion object {
        @JvmStatic
        fun getEventTimeData(eventTime: EventTime): List<Event> = listOf(
            Event(eventTime.realtimeMs, "REALTIME_MS"),
            Event(eventTime.eventPlaybackPositionMs, "EVENT_PLAYBACK_POSITION_MS"),
            Event(eventTime.currentPlaybackPositionMs, "CURRENT_PLAYBACK_POSITION_MS"),
            Event(eventTime.totalBufferedDurationMs, "TOTAL_BUFFERED_DURATION_MS"),
        )

        @JvmStatic
        fun getFormatData(format: Format?): List<Event> = if (format == null) emptyList() else listOf(
            Event(format.bitrate, "BITRATE"),
            Event(format.width, "WIDTH"),
            Event(format.height, "HEIGHT"),
            Event(format.frameRate, "FRAME_RATE"),
            Event(format.codecs, "CODECS"),
            Event(format.sampleMimeType, "MIME_TYPE"),
        )

        @JvmStatic
        fun getLoadEventData(eventTime: EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData): List<Event> = listOf(
            Event(loadEventInfo.uri.toString(), "URI"),
            Event(loadEventInfo.bytesLoaded, "BYTES_LOADED"),
            Event(loadEventInfo.loadDurationMs, "LOAD_DURATION_MS"),
            Event(mediaLoadData.dataType, "DATA_TYPE"),
            Event(mediaLoadData.trackType, "TRACK_TYPE"),
            Event(mediaLoadData.mediaStartTimeMs, "MEDIA_START_TIME_MS"),
            Event(mediaLoadData.mediaEndTimeMs, "MEDIA_END_TIME_MS"),
        ) + getEventTimeData(eventTime)
    }
}
