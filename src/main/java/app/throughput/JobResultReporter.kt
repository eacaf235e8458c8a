package app.throughput

/** Where a measurement job hands its one result (and the name of a failure). */
interface JobResultReporter {
    fun onJobComplete(jobType: String, result: Any)

    /** The assistant's name for onJobComplete. */
    fun report(jobType: String, result: Any) = onJobComplete(jobType, result)
    /** The video job's names: its result, or the name of its failure. */
    fun onResult(jobType: String, result: Any) = onJobComplete(jobType, result)

    fun onFailure(jobType: String, failure: String) = onJobComplete(jobType, failure)
}
