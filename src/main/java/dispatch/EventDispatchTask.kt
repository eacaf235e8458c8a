package dispatch

import subscribers.EventSubscriber

/** Dispatches a subscriber's changed keys: clears the mark and frees the pending slot. */
class EventDispatchTask(private val subscriber: EventSubscriber, private val kind: Int) : Runnable {
    override fun run() {
        synchronized(subscriber) {
            val keys = subscriber.keysReference
            keys.set(keys.reference, false)
        }
        subscriber.pendingTask.set(null)
    }
}
