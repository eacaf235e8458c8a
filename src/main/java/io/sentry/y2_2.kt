package io.sentry

/** Holder of the container options and extensions (kinds 10 and 11), and of a context in other roles. */
class y2_2(val owner: Any?, val kind: Int)
