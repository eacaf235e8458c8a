package androidx.activity.result

/** A request body: its content type and bytes. */
class RequestBody(val contentType: String?, val content: ByteArray)
