package app.net

import kotlin.coroutines.CoroutineContext

/**
 * Folding step that passes the [ThreadState] on unchanged.
 */
object ThreadStateCombiner : (ThreadState, CoroutineContext.Element) -> ThreadState {

    override fun invoke(
        threadState: ThreadState,
        element: CoroutineContext.Element,
    ): ThreadState {
        // Ignores the element, so folding yields the initial state unchanged.
        return threadState
    }

}
