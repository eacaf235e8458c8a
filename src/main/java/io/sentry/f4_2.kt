package io.sentry

import java.util.UUID

/** A span id: 16 hex characters. */
class f4_2 {
    val value: String = UUID.randomUUID().toString().replace("-", "").substring(0, 16)
    override fun toString() = value
}
