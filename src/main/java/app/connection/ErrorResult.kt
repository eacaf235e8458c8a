package app.connection

import util.MapUtils

/** A download that failed: a kind code, an optional detail and the exception. */
class ErrorResult(val code: Int, val detail: Any?, val exception: Exception) : MapUtils()
