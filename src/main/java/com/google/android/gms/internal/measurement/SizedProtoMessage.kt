package com.google.android.gms.internal.measurement

/** A message that knows its serialized size under a schema. */
interface SizedProtoMessage : ProtoMessage {
    fun serializedSize(schema: ProtoSchema): Int
}
