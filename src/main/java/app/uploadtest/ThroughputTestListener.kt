package app.uploadtest

import app.result.ThroughputResult

/** Told when a throughput test has finished, with its figures (the upload job waits for this). */
interface ThroughputTestListener {
    fun onTestFinished(result: ThroughputResult)
}
