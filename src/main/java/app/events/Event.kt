package app.events

import java.io.Serializable

/** One named field of a video-test event (also event.Event): a value and its key. */
class Event(val value: Any?, val name: String) : Serializable {
    override fun toString(): String = "$name=$value"
}
