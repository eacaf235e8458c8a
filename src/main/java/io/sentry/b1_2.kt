package io.sentry

/** An open JSON array. */
class b1_2 : a1_2() {
    @JvmField
    val a: MutableList<Any?> = ArrayList()

    override fun getValue(): Any? = a
}
