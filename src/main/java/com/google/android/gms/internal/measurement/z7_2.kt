package com.google.android.gms.internal.measurement

/** A message schema: writes a message to a field writer. */
interface z7_2 {
    fun f(message: m7_2, writer: Any?)
}
