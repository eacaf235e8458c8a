package app.connection

import util.DownloadOutcome

/** A download that failed: a kind code, an optional detail and the exception. */
class ErrorResult(val code: Int, val detail: Any?, val exception: Exception) : DownloadOutcome()
