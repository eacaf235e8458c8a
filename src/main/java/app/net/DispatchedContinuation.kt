package app.net

import app.coroutines.CompletedExceptionally
import app.coroutines.CompletedWithCancellation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * A continuation resumed through [dispatcher]: resumeCancellableWith stores the outcome in
 * [_state] and dispatches this runnable, which resumes [continuation] with it.
 */
class DispatchedContinuation<T>(
    @JvmField val dispatcher: CoroutineDispatcher,
    @JvmField val continuation: Continuation<T>,
) : Continuation<T>, Runnable {
    @JvmField
    var _state: Any? = UNDEFINED

    @JvmField
    var resumeMode: Int = 0

    @JvmField
    val countOrElement: Any? = continuation.context.fold(0, countReducer)

    override val context: CoroutineContext get() = continuation.context

    override fun resumeWith(result: Result<T>) {
        resumeCancellableWith(result, null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        val state = _state
        _state = UNDEFINED
        when (state) {
            is CompletedExceptionally -> continuation.resumeWith(Result.failure(state.cause))
            is CompletedWithCancellation -> continuation.resumeWith(Result.success(state.result as T))
            else -> continuation.resumeWith(Result.success(state as T))
        }
    }

    /** Tells a cancellation handler stored with the result that the result was dropped. */
    fun cancelCompletedResult(state: Any?, cause: Throwable) {
        if (state is CompletedWithCancellation) state.onCancellation(cause)
    }

    /** Hands an error of the resume machinery to the context's handler, else the thread's. */
    fun handleFatalException(exception: Throwable, finallyException: Throwable?) {
        val error = finallyException?.also { it.addSuppressed(exception) } ?: exception
        val handler = context[CoroutineExceptionHandler]
        if (handler != null) {
            handler.handleException(context, error)
        } else {
            val thread = Thread.currentThread()
            thread.uncaughtExceptionHandler?.uncaughtException(thread, error)
        }
    }
}
