package app.net

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Keeps the first [ThreadContextElement] met while folding a coroutine context.
 */
object ThreadElementFinder : (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? {

    /**
     * Once an element is found it is carried through the rest of the fold, so the first match
     * wins, or null if none matches.
     */
    override fun invoke(
        outerState: ThreadContextElement<*>?,
        element: CoroutineContext.Element,
    ): ThreadContextElement<*>? {
        // If outer state already found, just return it.
        if (outerState != null) return outerState

        // Otherwise take the element if it is a thread context element.
        return element as? ThreadContextElement<*>
    }

}
