package app.util

/** Holds one int value. */
class ValueHolder(@JvmField val value: Int)
