package com.google.android.gms.internal.measurement

/** Immutable bytes (the ByteString role). */
class ProtoBytes(val bytes: ByteArray) {
    /** Size in bytes. */
    fun size(): Int = bytes.size
}
