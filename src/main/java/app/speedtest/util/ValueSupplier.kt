package app.speedtest.util

/** Supplies a value on demand. */
interface ValueSupplier<T> {
    fun get(): T
}
