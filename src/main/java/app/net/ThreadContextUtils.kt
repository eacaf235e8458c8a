package app.net

import a2.SharedHelpers
import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext
import v4.Symbol

val countReducer: (Any?, CoroutineContext.Element) -> Any? = ElementCounter

internal val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

/**
 * Restores the thread context that [updateThreadContext] captured in [oldState].
 */
internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    // NO_THREAD_ELEMENTS from updateThreadContext means nothing was captured, so there is nothing
    // to restore.
    if (oldState === NO_THREAD_ELEMENTS) return // very fast path when there are no thread context elements
    // Any other state that is not a ThreadState ends in an exception after the element lookup.
    if (oldState !is ThreadState) {
        @Suppress("UNCHECKED_CAST")
        val element = context.fold(
            null,
            findElement
        ) as ThreadContextElement<Any?>
        SharedHelpers.checkValue(element)
        throw NullPointerException()
    }
    if (oldState.elements.isNotEmpty()) {
        // A captured element cannot be restored.
        throw NullPointerException()
    }
}

internal val findElement: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? =
    ThreadElementFinder

val updateState: (ThreadState, CoroutineContext.Element) -> ThreadState =
    ThreadStateCombiner

/**
 * Captures the thread context state of [context] for [restoreThreadContext], or just returns
 * [NO_THREAD_ELEMENTS] if there were no elements in the [context] coroutine context.
 */
internal fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? {
    @Suppress("NAME_SHADOWING") var countOrElement = countOrElement
    if (countOrElement == null) {
        // Without a given count, elements are counted by folding the context from 0.
        countOrElement = context.fold<Any?>(0, countReducer)!!
    }
    if (countOrElement === 0) return NO_THREAD_ELEMENTS   // very fast path for no thread context elements
    if (countOrElement !is Int) {
        SharedHelpers.checkValue(countOrElement)
        throw NullPointerException()
    }
    // updateState returns its input, so this yields ThreadState(context, countOrElement).
    return context.fold(ThreadState(context, countOrElement), updateState)
}
