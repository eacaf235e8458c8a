package app.throughput

import app.videoplayer.VideoTestResult

/**
 * The video job's ear on its test: the test's result (or the name of its failure) is kept in the
 * job, and the job's execute, waiting on startLatch, goes on to report it.
 */
class VideoJobListener(val owner: VideoTestJob) {
    fun onTestFinished(result: VideoTestResult) {
        owner.lastResult = result
        owner.startLatch.countDown()
    }

    fun onTestFailed(reason: String) {
        owner.fallbackName = reason
        owner.startLatch.countDown()
    }
}
