package com.google.android.gms.internal.measurement

/** Immutable bytes (the ByteString role). */
class z5_2(val bytes: ByteArray) {
    /** Size in bytes. */
    fun o(): Int = bytes.size
}
