package io.sentry.android.sqlite

import io.sentry.DiContainer

/** A deferred DI lookup of [clazz] (with [qualifier] and [parameters]), for `lazy`; [kind] 1 is a plain get. */
class LazyDiLookup(val clazz: Class<*>, val qualifier: String?, val parameters: Any?, val kind: Int) : () -> Any? {
    override fun invoke(): Any? = DiContainer.get(clazz, qualifier, parameters)
}
