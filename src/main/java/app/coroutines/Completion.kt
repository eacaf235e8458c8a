package app.coroutines

/** A coroutine outcome that is an exception; handled tells whether it was already reported. */
open class CompletedExceptionally(@JvmField val cause: Throwable, handled: Boolean) {
    @Volatile
    var handled: Boolean = handled
}

/** A result together with the handler to call if the result is dropped by a cancellation. */
class CompletedWithCancellation(@JvmField val result: Any?, @JvmField val onCancellation: (Throwable) -> Unit)

/** Marks a resume whose thread context is restored by an undispatched coroutine. */
class UndispatchedCompletion {
    fun clearThreadContext(): Boolean = true
}

/**
 * The undispatched coroutine that restores the thread context of [context] after a resume, or
 * null when none is running in it (always so here: nothing starts undispatched coroutines).
 */
@Suppress("UNUSED_PARAMETER")
fun updateUndispatchedCompletion(
    continuation: kotlin.coroutines.Continuation<*>,
    context: kotlin.coroutines.CoroutineContext,
    oldValue: Any?,
): UndispatchedCompletion? = null
