package app.throughput

/** Where a measurement job hands its one result (and the name of a failure). */
interface JobResultReporter {
    fun onJobComplete(jobType: String, result: Any)

    /** The assistant's name for onJobComplete. */
    fun report(jobType: String, result: Any) = onJobComplete(jobType, result)
}
