package subscribers

import dispatch.EventDispatcher
import java.util.concurrent.atomic.AtomicMarkableReference
import java.util.concurrent.atomic.AtomicReference

/** Keys of one subscriber, the mark of a pending change and the task dispatching it. */
class EventSubscriber(val owner: Any, val isInternal: Boolean) {
    val keysReference = AtomicMarkableReference(EventDispatcher(), false)
    val pendingTask = AtomicReference<Any?>(null)
}
