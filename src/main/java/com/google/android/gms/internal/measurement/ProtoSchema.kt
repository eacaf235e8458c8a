package com.google.android.gms.internal.measurement

/** A message schema: writes a message to a field writer. */
interface ProtoSchema {
    fun writeTo(message: ProtoMessage, writer: Any?)
}
