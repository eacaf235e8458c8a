package app.coroutine.outcome

import android.os.OutcomeReceiver
import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation

/**
 * An [OutcomeReceiver] implementation that resumes the given [continuation]
 * with a value specified via [onResult] or with an error specified via [onError].
 */
class ContinuationOutcomeReceiver<T, E : Throwable>(
    continuation: CancellableContinuation<T>
) : OutcomeReceiver<T, E>, AtomicBoolean(false) {
    @JvmField
    val continuation: Continuation<T> = continuation

    override fun onResult(result: T) {
        // The flag lets the continuation resume at most once; any later onResult or onError is
        // ignored, because resuming a continuation twice throws.
        if (compareAndSet(false, true)) {
            continuation.resumeWith(Result.success(result))
        }
    }

    override fun onError(error: E) {
        if (compareAndSet(false, true)) {
            continuation.resumeWith(Result.failure(error))
        }
    }

    override fun toString(): String {
        return "ContinuationOutcomeReceiver(outcomeReceived = ${get()})"
    }
}
