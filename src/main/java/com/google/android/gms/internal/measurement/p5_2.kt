package com.google.android.gms.internal.measurement

/** A message that knows its serialized size under a schema. */
interface p5_2 : m7_2 {
    fun a(schema: z7_2): Int
}
