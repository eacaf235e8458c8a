package io.sentry

/** An open JSON object. */
class c1_2 : a1_2() {
    @JvmField
    val a: MutableMap<String, Any?> = HashMap()

    override fun getValue(): Any? = a
}
