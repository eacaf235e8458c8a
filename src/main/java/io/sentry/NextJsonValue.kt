package io.sentry

/** Reads the next value of a JSON stream. */
interface NextJsonValue {
    fun nextValue(): Any?
}
