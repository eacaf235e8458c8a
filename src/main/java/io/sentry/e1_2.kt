package io.sentry

/** A document that is a single value. */
class e1_2(@JvmField val a: Any) : a1_2() {
    override fun getValue(): Any? = a
}
