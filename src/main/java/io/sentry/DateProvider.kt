package io.sentry

/** A clock: now() is the current time. */
interface DateProvider {
    fun now(): TimePoint
}
