package com.google.android.gms.internal.measurement

import java.io.ByteArrayOutputStream

/** The protobuf output (the CodedOutputStream role): tags, varints and fixed-size values into [out]; [b] is the field writer bound to it. */
open class a6_2(val out: ByteArrayOutputStream = ByteArrayOutputStream()) {
    @JvmField var b: Any? = null

    /** Tag: field number and wire type. */
    fun r(field: Int, wireType: Int) = q((field shl 3) or wireType)

    fun b(value: Byte) = out.write(value.toInt())

    /** Fixed 32 bits, little-endian. */
    fun c(value: Int) {
        for (i in 0 until 4) out.write(value ushr (8 * i))
    }

    /** Fixed 64 bits, little-endian. */
    fun d(value: Long) {
        for (i in 0 until 8) out.write((value ushr (8 * i)).toInt())
    }

    /** Length-prefixed bytes. */
    fun e(value: z5_2) {
        q(value.o())
        out.write(value.bytes)
    }

    /** int32: a negative value takes ten bytes, as int64. */
    fun m(value: Int) = if (value >= 0) q(value) else n(value.toLong())

    /** Unsigned varint. */
    fun q(value: Int) = n(value.toLong() and 0xffffffffL)

    fun n(value: Long) {
        var v = value
        while (v and 0x7fL.inv() != 0L) {
            out.write(((v and 0x7f) or 0x80).toInt())
            v = v ushr 7
        }
        out.write(v.toInt())
    }
}
