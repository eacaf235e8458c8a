/*
 * Turns the platform's callback-based measurement API into suspend functions. The
 * MeasurementManager is fetched once from the Context and shared by every call. Each working
 * method suspends a cancellable coroutine and passes the platform an ExceptionOutcomeReceiver that
 * wraps the continuation, along with a ReceiverCallback built from a small integer, so the caller
 * resumes when the platform answers. runTask, processResult and processError throw inside their
 * suspend blocks, so callers see an exception instead of a result.
 */
package measurement

import android.adservices.measurement.DeletionRequest
import android.adservices.measurement.MeasurementManager
import android.content.Context
import android.net.Uri
import android.view.InputEvent
import executor.ReceiverCallback
import app.coroutine.outcome.ExceptionOutcomeReceiver
import kotlinx.coroutines.suspendCancellableCoroutine
import app.speedtest.util.SpeedTestUtils

class MeasurementClient(context: Context) : SpeedTestUtils() {

    /**
     * getSystemService(Class) returns null when the service is not available, and the non-null
     * declared type then makes construction fail instead of deferring the failure to the first
     * call.
     */
    private val manager: MeasurementManager =
        context.getSystemService(MeasurementManager::class.java)

    // Always fails with a NullPointerException.
    override suspend fun runTask(params: DeletionParams): Unit =
        suspendCancellableCoroutine {
            DeletionRequest.Builder()
            throw NullPointerException()
        }

    /**
     * Suspends until the callback passed through ExceptionOutcomeReceiver resumes cont. Cancelling the coroutine does
     * not withdraw the platform request.
     */
    override suspend fun fetchConfig() =
        suspendCancellableCoroutine<Int> { cont ->
            manager.getMeasurementApiStatus(
                ReceiverCallback(2),
                ExceptionOutcomeReceiver(cont)
            )
        }

    /**
     * Registers uri as a source, with inputEvent passed through even when it is null, and returns
     * once the receiver resumes cont; the resumed value is thrown away, and an exceptional resume
     * is rethrown here.
     */
    override suspend fun handleUriInputEvent(uri: Uri, inputEvent: InputEvent?) {
        suspendCancellableCoroutine<Any> { cont ->
            manager.registerSource(
                uri,
                inputEvent,
                ReceiverCallback(6),
                ExceptionOutcomeReceiver(cont)
            )
        }
    }

    /**
     * Registers uri as a trigger; like handleUriInputEvent, it returns only after the receiver
     * resumes cont and drops the resumed value.
     */
    override suspend fun handleUri(uri: Uri) {
        suspendCancellableCoroutine<Any> { cont ->
            manager.registerTrigger(
                uri,
                ReceiverCallback(3),
                ExceptionOutcomeReceiver(cont)
            )
        }
    }

    // Always fails with a NullPointerException.
    override suspend fun processResult(request: TaskResultRequest): Unit =
        suspendCancellableCoroutine {
            throw NullPointerException()
        }

    // Always fails with a NullPointerException.
    override suspend fun processError(request: TaskErrorRequest): Unit =
        suspendCancellableCoroutine {
            throw NullPointerException()
        }
}
