package pooling

import java.io.Closeable

/** A resource shared by [users] while active; TargetRunnable code 9 closes it and forgets its users. */
class SharedResource(@JvmField var handle: Closeable?) {
    @JvmField
    val lock = Any()
    @JvmField
    var active = true
    @JvmField
    val users = HashSet<Any>()
}
