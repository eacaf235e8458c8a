package io.sentry

/** Reads the next value of a JSON stream. */
interface z0_2 {
    fun g(): Any?
}
