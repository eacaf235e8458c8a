package io.sentry

/** Reads the next value of [reader]: kind 0 a string, 1 a boolean. */
class x0_2(val reader: f1_2, val kind: Int) : z0_2 {
    override fun g(): Any? = if (kind == 0) reader.nextString() else reader.nextBoolean()
}
