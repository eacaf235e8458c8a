package callbacks

/** A result (first, second) waiting for its receiver (TargetRunnable code 18 delivers it). */
class PendingResult(@JvmField val receiver: Receiver?, @JvmField val first: Any?, @JvmField val second: Any?) {
    fun interface Receiver {
        fun deliver(first: Any?, second: Any?, fromPending: Boolean)
    }
}
