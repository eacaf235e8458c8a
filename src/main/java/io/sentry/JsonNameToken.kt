package io.sentry

/** A member name waiting for its value. */
class JsonNameToken(@JvmField val name: String) : JsonTreeToken() {
    override fun getValue(): Any? = name
}
