package measurement

/** Told how a result upload went: the endpoint, the HTTP code (-1 when none), the error, the response body and headers. */
interface ResultListener {
    fun logEvent(url: String, code: Int, error: Throwable?, response: ByteArray?, headers: Map<*, *>?)
}
