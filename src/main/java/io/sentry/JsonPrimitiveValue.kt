package io.sentry

/** Reads the next value of [reader]: kind 0 a string, 1 a boolean. */
class JsonPrimitiveValue(val reader: JsonObjectReader, val kind: Int) : NextJsonValue {
    override fun nextValue(): Any? = if (kind == 0) reader.nextString() else reader.nextBoolean()
}
