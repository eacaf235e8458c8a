package io.sentry

/** A point in time, in nanoseconds since the epoch. */
class s2_2(@JvmField val nanos: Long)
