/*
 * Receives the one outcome of the live check's download. It clears the shared live flag when the
 * body carries the marker or the result is an ErrorResult, then releases the checker that is
 * waiting on the latch.
 */
package app.livevideo

import app.connection.ByteResult
import app.connection.ConnectionEventListener
import app.connection.ErrorResult
import util.DownloadOutcome
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class LiveCheckCallback(
    private val fetcher: LiveVideoChecker,
    private val isLive: Ref.BooleanRef,
    private val latch: CountDownLatch,
) : ConnectionEventListener {
    override fun onProgress(bytesRead: Int) {
    }

    override fun onResult(result: DownloadOutcome) {
        // A body containing "FBWasLive" marks the video as no longer live.
        if (result is ByteResult && String(result.bytes).contains("FBWasLive")) {
            isLive.element = false
        }
        if (result is ErrorResult) {
            isLive.element = false
        }

        // Reached for every result, so a plain success also ends the checker's wait.
        latch.countDown()
    }
}
