package io.sentry.hints

import app.mapping.Mapper

/** The schedule-config mapper handed to e1_2 (cast to Mapper there). */
open class i_2(private val mapping: (Any?) -> Any?) : Mapper {
    override fun map(value: Any?): Any? = mapping(value)
}
