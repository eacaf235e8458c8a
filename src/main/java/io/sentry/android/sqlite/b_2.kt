package io.sentry.android.sqlite

import io.sentry.b2_2

/** A deferred DI lookup of [clazz] (with [qualifier] and [parameters]), for `lazy`; [kind] 1 is a plain get. */
class b_2(val clazz: Class<*>, val qualifier: String?, val parameters: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = b2_2.k(clazz, qualifier, parameters)
}
