package io.sentry.protocol

import java.util.UUID

/** A trace id; a null UUID makes a new random one. */
class s_2(uuid: UUID?) {
    val value: String = (uuid ?: UUID.randomUUID()).toString().replace("-", "")
    override fun toString() = value
}
