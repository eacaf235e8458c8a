package app.config

import java.lang.ref.Reference
import java.lang.reflect.Field
import java.net.Socket
import java.util.Deque
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import okhttp3.Address
import okhttp3.ConnectionPool
import okhttp3.Route
import okhttp3.internal.connection.RealConnection
import okhttp3.internal.connection.Transmitter
import okio.AsyncTimeout
import okio.ByteString

// ConfigHelper's copies of okio/OkHttp internals reach members the libraries keep private; these
// accessors reach them by reflection on okio 3 and OkHttp 3.14 (where the stream allocation is the
// Transmitter).

private fun field(type: Class<*>, name: String): Field = type.getDeclaredField(name).apply { isAccessible = true }

/** The static timeout queue of okio's AsyncTimeout: its lock, condition, head and idle period. */
internal object AsyncTimeoutQueue {
    private val type = AsyncTimeout::class.java
    private val headField = field(type, "head")

    val lock: ReentrantLock = field(type, "lock").get(null) as ReentrantLock
    val condition: Condition = field(type, "condition").get(null) as Condition
    val IDLE_TIMEOUT_MILLIS: Long = field(type, "IDLE_TIMEOUT_MILLIS").getLong(null)
    val IDLE_TIMEOUT_NANOS: Long = TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS)

    var head: AsyncTimeout?
        get() = headField.get(null) as AsyncTimeout?
        set(value) = headField.set(null, value)

    /** okio's watchdog thread, which times out expired nodes. */
    fun Watchdog(): Thread = Class.forName("okio.AsyncTimeout\$Watchdog").getDeclaredConstructor()
        .apply { isAccessible = true }.newInstance() as Thread
}

private val timeoutAtField = field(AsyncTimeout::class.java, "timeoutAt")
private val nextField = field(AsyncTimeout::class.java, "next")
private val stateField = field(AsyncTimeout::class.java, "state")

internal var AsyncTimeout.timeoutAt: Long
    get() = timeoutAtField.getLong(this)
    set(value) = timeoutAtField.setLong(this, value)

internal var AsyncTimeout.next: AsyncTimeout?
    get() = nextField.get(this) as AsyncTimeout?
    set(value) = nextField.set(this, value)

internal var AsyncTimeout.state: Int
    get() = stateField.getInt(this)
    set(value) = stateField.setInt(this, value)

private val utf8Field = field(ByteString::class.java, "utf8")

/** The cached UTF-8 text of a ByteString. */
internal var ByteString.utf8: String?
    get() = utf8Field.get(this) as String?
    set(value) = utf8Field.set(this, value)

/** The pool's connections (ConnectionPool delegates to RealConnectionPool). */
@Suppress("UNCHECKED_CAST")
internal val ConnectionPool.connections: Deque<RealConnection>
    get() {
        val delegate = field(ConnectionPool::class.java, "delegate").get(this)
        return field(delegate.javaClass, "connections").get(delegate) as Deque<RealConnection>
    }

/** Whether the connection can carry a request to address, optionally over route. */
internal fun RealConnection.isEligible(address: Address, route: Route?): Boolean =
    RealConnection::class.java.getDeclaredMethod("isEligible", Address::class.java, List::class.java)
        .apply { isAccessible = true }.invoke(this, address, route?.let { listOf(it) }) as Boolean

internal val RealConnection.http2Connection: Any?
    get() = field(RealConnection::class.java, "http2Connection").get(this)

/** References to the stream allocations (Transmitters) on this connection. */
@Suppress("UNCHECKED_CAST")
internal val RealConnection.allocations: MutableList<Reference<Transmitter>>
    get() = field(RealConnection::class.java, "transmitters").get(this) as MutableList<Reference<Transmitter>>

internal fun Transmitter.connection(): RealConnection? = connection

/** The exchange in flight on this allocation, if any. */
internal val Transmitter.codec: Any?
    get() = field(Transmitter::class.java, "exchange").get(this)

internal val Transmitter.callStackTrace: Any?
    get() = field(Transmitter::class.java, "callStackTrace").get(this)

/** Releases the allocation's connection; its socket when the connection is left idle, else null. */
@Suppress("UNUSED_PARAMETER")
internal fun Transmitter.deallocate(noNewStreams: Boolean, released: Boolean, streamFinished: Boolean): Socket? =
    Transmitter::class.java.getDeclaredMethod("releaseConnectionNoEvents").apply { isAccessible = true }
        .invoke(this) as Socket?

/** A reference from a connection to an allocation on it, with the allocation's call stack. */
@Suppress("UNCHECKED_CAST")
internal fun StreamAllocationReference(allocation: Transmitter, callStackTrace: Any?): Reference<Transmitter> =
    Class.forName("okhttp3.internal.connection.Transmitter\$TransmitterReference")
        .getDeclaredConstructor(Transmitter::class.java, Any::class.java)
        .apply { isAccessible = true }.newInstance(allocation, callStackTrace) as Reference<Transmitter>
