package io.sentry

import io.sentry.vendor.gson.stream.JsonToken
import java.io.Reader

/** A streaming JSON reader (Sentry's JsonObjectReader under the app's short names). */
class f1_2(reader: Reader) {
    private val reader = JsonObjectReader(reader)

    fun I0(): JsonToken = reader.peek()

    fun a() = reader.beginArray()

    fun g0() = reader.endArray()

    fun g() = reader.beginObject()

    fun h0() = reader.endObject()

    fun x0(): String = reader.nextName()

    fun z0() = reader.nextNull()

    fun nextString(): String = reader.nextString()

    fun nextBoolean(): Boolean = reader.nextBoolean()

    fun nextInt(): Int = reader.nextInt()

    fun nextLong(): Long = reader.nextLong()

    fun nextDouble(): Double = reader.nextDouble()
}
