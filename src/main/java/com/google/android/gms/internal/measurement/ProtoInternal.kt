package com.google.android.gms.internal.measurement

import java.nio.charset.Charset

/** Protobuf internals: [UTF_8] is the UTF-8 charset. */
object ProtoInternal {
    @JvmField val UTF_8: Charset = Charsets.UTF_8
}
