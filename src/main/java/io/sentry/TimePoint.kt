package io.sentry

/** A point in time, in nanoseconds since the epoch. */
class TimePoint(@JvmField val nanos: Long)
