package io.sentry

/** An open JSON object. */
class JsonObjectToken : JsonTreeToken() {
    @JvmField
    val members: MutableMap<String, Any?> = HashMap()

    override fun getValue(): Any? = members
}
