package io.sentry

/** A clock: b() is now. */
interface t2_2 {
    fun b(): s2_2
}
