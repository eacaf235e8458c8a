package io.sentry

/** An open JSON array. */
class JsonArrayToken : JsonTreeToken() {
    @JvmField
    val values: MutableList<Any?> = ArrayList()

    override fun getValue(): Any? = values
}
