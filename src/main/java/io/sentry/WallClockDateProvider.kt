package io.sentry

/** The wall clock (kind 1), at millisecond precision. */
class WallClockDateProvider(val kind: Int) : DateProvider {
    override fun now(): TimePoint = TimePoint(System.currentTimeMillis() * 1_000_000L)
}
