package io.sentry

/** A member name waiting for its value. */
class d1_2(@JvmField val a: String) : a1_2() {
    override fun getValue(): Any? = a
}
