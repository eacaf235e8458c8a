/*
 * Gathers independent helpers for buffered and socket-backed I/O, HTTP method checks, carrier
 * names, module collection, ViewModel creation and resuming continuations. resumeCancellableWith
 * does one of three things with a DispatchedContinuation: hands it to its dispatcher, queues it on
 * the current thread's event loop, or runs it in place between updateThreadContext and
 * restoreThreadContext. When it runs in place, a finally block keeps the loop's use count
 * balanced.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.net

import android.telephony.TelephonyManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import app.coroutines.CompletedExceptionally
import app.coroutines.CompletedWithCancellation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import app.coroutines.ThreadLocalEventLoop
import app.coroutines.updateUndispatchedCompletion
import module.Module
import app.io.OutputStreamSink
import app.io.RealBufferedSink
import app.io.RealBufferedSource
import app.io.Sink
import app.io.SocketTimeout
import app.io.Source
import app.io.StreamSource
import app.io.TimeoutSink
import androidx.lifecycle.ViewModelProvider
import registry.Scope
import app.viewmodel.ViewModelFactory
import androidx.lifecycle.viewmodel.CreationExtras as ViewModelExtras
import java.io.IOException
import java.net.Socket
import java.util.LinkedHashSet
import kotlin.reflect.KClass
import kotlin.coroutines.Continuation
import v4.Symbol

internal val NO_DECISION: Symbol = Symbol("NO_DECISION")

internal val UNDEFINED: Symbol = Symbol("UNDEFINED")

internal val REUSABLE_CLAIMED =
    Symbol("REUSABLE_CLAIMED")
internal val CONDITION_FALSE: Symbol =
    Symbol("CONDITION_FALSE")

/**
 * Builds a new RealBufferedSink on every call, so two calls give two separate buffers over the
 * same sink.
 */
internal fun Sink.sinkBuffer(): RealBufferedSink = RealBufferedSink(this)

internal fun Source.sourceBuffer(): RealBufferedSource = RealBufferedSource(this)

/**
 * Adds every module of [list] and, depth first, the modules it includes to [collected].
 */
internal fun collectRecursively(
    list: List<Module>,
    collected: LinkedHashSet<Module>,
) {
    // The set keeps a module seen twice at its first position, and each module comes before the
    // modules it includes; list [A], with A including B and B including C, gives A, B, C.
    for (module in list) {
        collected.add(module)
        collectRecursively(module.includedModules, collected)
    }
}

/* Returns the carrier name from the SIM and network operator names. */
fun TelephonyManager.getOperatorName(): String {
    return when {
        // With both names present, they are joined only when they differ, SIM name first: SIM "X"
        // and network "Y" give "X | Y", while equal names give one copy.
        !networkOperatorName.isNullOrBlank() && !simOperatorName.isNullOrBlank() -> {
            if (networkOperatorName != simOperatorName) {
                simOperatorName + " | " + networkOperatorName
            } else {
                networkOperatorName
            }
        }

        // Only one usable name is returned alone; with neither, the result is an empty string.
        !simOperatorName.isNullOrBlank() -> {
            simOperatorName
        }

        !networkOperatorName.isNullOrBlank() -> {
            networkOperatorName
        }

        else -> ""
    }
}

/**
 * The match is case-sensitive, so "post" returns false.
 */
internal fun String.isInvalidatingMethod(): Boolean = when (this) {
    "POST", "PATCH", "PUT", "DELETE", "MOVE" -> true
    else -> false
}

/**
 * Returns true if this error has a cause and its message mentions "getsockname failed".
 */
internal fun AssertionError.isSocketNameError(): Boolean {
    // Both must hold: the text in the message without a cause still gives false.
    return cause != null && message?.contains("getsockname failed") == true
}

fun buildModule(
    moduleDeclaration: Module.() -> Unit,
): Module {
    // apply runs moduleDeclaration with the new Module as receiver and returns that same Module.
    return Module().apply(moduleDeclaration)
}

/**
 * Returns true if an HTTP request for [method] is allowed to have a body.
 */
public fun permitsRequestBody(method: String): Boolean {
    // Any other method, including lowercase "get", may carry a body.
    return method != "GET" && method != "HEAD"
}

fun <T : ViewModel> createViewModel(
    vmClass: KClass<T>,
    viewModelStore: ViewModelStore,
    extras: ViewModelExtras,
    scope: Scope,
): T {
    val viewModelClass = vmClass.java
    // The provider returns the ViewModel already held in viewModelStore for this class and only
    // otherwise creates one through ViewModelFactory.
    val provider = ViewModelProvider(
        viewModelStore,
        ViewModelFactory(vmClass, scope, null, null),
        extras
    )
    return provider.get(viewModelClass)
}

/**
 * Resumes this continuation with [result]. A [DispatchedContinuation] is handed to its dispatcher
 * when that is needed, otherwise it is queued on or run through the current event loop.
 */
fun <T> Continuation<T>.resumeCancellableWith(
    result: Result<T>,
    onCancellation: ((cause: Throwable) -> Unit)?
) {
    if (this is DispatchedContinuation) {
        val exception = result.exceptionOrNull()
        // The resume state is the plain value, the value wrapped with onCancellation when one is
        // given, or CompletedExceptionally for a failure.
        val state: Any? = if (exception == null) {
            val value = result.getOrNull()
            if (onCancellation != null) CompletedWithCancellation(value, onCancellation) else value
        } else {
            CompletedExceptionally(exception, false)
        }
        continuation.context
        if (dispatcher.isDispatchNeeded(continuation.context)) {
            // State and resume mode are set before dispatch so they are in place when the
            // dispatcher runs this continuation.
            _state = state
            resumeMode = 1
            dispatcher.dispatch(continuation.context, this)
        } else {
            val eventLoop = ThreadLocalEventLoop.currentEventLoop()
            // At this use count the continuation is not run here but appended to the loop's
            // unconfined queue, which is created on first use.
            if (eventLoop.useCount >= 4294967296L) {
                _state = state
                resumeMode = 1
                var queue = eventLoop.unconfinedQueue
                if (queue == null) {
                    queue = ArrayDeque()
                    eventLoop.unconfinedQueue = queue
                }
                queue.addLast(this)
            } else {
                // The count is raised while resuming; the finally block lowers it even if resuming
                // throws.
                eventLoop.incrementUseCount(true)
                try {
                    val job = continuation.context[Job]
                    // An inactive job makes the continuation resume with its cancellation
                    // exception instead of result.
                    if (job != null && !job.isActive) {
                        val cause = job.getCancellationException()
                        cancelCompletedResult(state, cause)
                        resumeWith(Result.failure(cause))
                    } else {
                        val countOrElement = this.countOrElement
                        val context = continuation.context
                        // Thread context elements are installed for the resume and restored
                        // afterwards, except when an undispatched completion exists and
                        // clearThreadContext returns false.
                        val oldValue = updateThreadContext(context, countOrElement)
                        val undispatchedCompletion = if (oldValue !== NO_THREAD_ELEMENTS) {
                            updateUndispatchedCompletion(continuation, context, oldValue)
                        } else {
                            null
                        }
                        try {
                            continuation.resumeWith(result)
                        } finally {
                            if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                                restoreThreadContext(context, oldValue)
                            }
                        }
                    }
                    // Drains queued unconfined events until processUnconfinedEvent returns false.
                    while (eventLoop.processUnconfinedEvent()) {
                    }
                } catch (e: Throwable) {
                    // Any throwable from the resume or the drain goes to handleFatalException
                    // instead of reaching the caller.
                    handleFatalException(e, null)
                } finally {
                    eventLoop.decrementUseCount(true)
                }
            }
        }
    } else {
        // Other continuations are resumed directly, and onCancellation is not used.
        resumeWith(result)
    }
}

@Throws(IOException::class)
public fun Socket.sink(): TimeoutSink {
    // One SocketTimeout is shared by the stream sink and the TimeoutSink that wraps it.
    val timeout = SocketTimeout(this)
    val sink = OutputStreamSink(getOutputStream(), timeout)
    return TimeoutSink(timeout, sink)
}

@Throws(IOException::class)
public fun Socket.source(): StreamSource {
    // As in sink, one SocketTimeout serves both the stream source and its wrapper.
    val timeout = SocketTimeout(this)
    val source = StreamSource(getInputStream(), timeout)
    return StreamSource(timeout, source)
}
