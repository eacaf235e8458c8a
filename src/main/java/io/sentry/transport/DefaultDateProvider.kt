package io.sentry.transport

import io.sentry.WallClockDateProvider
import io.sentry.TimePoint
import io.sentry.DateProvider

/** The default clock: the wall clock. */
class DefaultDateProvider : DateProvider {
    private val clock = WallClockDateProvider(1)

    override fun now(): TimePoint = clock.now()
}
