package com.google.android.gms.internal.measurement

import java.nio.charset.Charset

/** Protobuf internals: [a] is the UTF-8 charset. */
object m6_2 {
    @JvmField val a: Charset = Charsets.UTF_8
}
