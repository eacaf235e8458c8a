package com.google.android.gms.internal.measurement

import java.io.ByteArrayOutputStream

/** The protobuf output (the CodedOutputStream role): tags, varints and fixed-size values into [out]; [fieldWriter] is the field writer bound to it. */
open class ProtoOutput(val out: ByteArrayOutputStream = ByteArrayOutputStream()) {
    @JvmField var fieldWriter: Any? = null

    /** Tag: field number and wire type. */
    fun writeTag(field: Int, wireType: Int) = writeUInt32((field shl 3) or wireType)

    fun writeByte(value: Byte) = out.write(value.toInt())

    /** Fixed 32 bits, little-endian. */
    fun writeFixed32(value: Int) {
        for (i in 0 until 4) out.write(value ushr (8 * i))
    }

    /** Fixed 64 bits, little-endian. */
    fun writeFixed64(value: Long) {
        for (i in 0 until 8) out.write((value ushr (8 * i)).toInt())
    }

    /** Length-prefixed bytes. */
    fun writeBytes(value: ProtoBytes) {
        writeUInt32(value.size())
        out.write(value.bytes)
    }

    /** int32: a negative value takes ten bytes, as int64. */
    fun writeInt32(value: Int) = if (value >= 0) writeUInt32(value) else writeUInt64(value.toLong())

    /** Unsigned varint. */
    fun writeUInt32(value: Int) = writeUInt64(value.toLong() and 0xffffffffL)

    fun writeUInt64(value: Long) {
        var v = value
        while (v and 0x7fL.inv() != 0L) {
            out.write(((v and 0x7f) or 0x80).toInt())
            v = v ushr 7
        }
        out.write(v.toInt())
    }
}
