package io.sentry

/** A document that is a single value. */
class JsonValueToken(@JvmField val value: Any) : JsonTreeToken() {
    override fun getValue(): Any? = value
}
