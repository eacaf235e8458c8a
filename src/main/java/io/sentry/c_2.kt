package io.sentry

/** Trace baggage: its entries, third-party items, mutability and logger. */
class c_2(val a: Any?, val b: Any?, val c: Any?, val d: Any?)
