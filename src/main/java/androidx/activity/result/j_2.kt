package androidx.activity.result

/** A request body: its content type and bytes. */
class j_2(val contentType: String?, val content: ByteArray)
