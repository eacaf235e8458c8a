package io.sentry.transport

import io.sentry.f3_2
import io.sentry.s2_2
import io.sentry.t2_2

/** The default clock: the wall clock. */
class q_2 : t2_2 {
    private val clock = f3_2(1)

    override fun b(): s2_2 = clock.b()
}
