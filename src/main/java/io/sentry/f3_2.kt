package io.sentry

/** The wall clock (kind 1), at millisecond precision. */
class f3_2(val kind: Int) : t2_2 {
    override fun b(): s2_2 = s2_2(System.currentTimeMillis() * 1_000_000L)
}
