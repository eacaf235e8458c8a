package app.text

/** Receives events by type with optional data. */
interface EventListener {
    fun onEvent(eventType: Int, eventData: Any?)
}
