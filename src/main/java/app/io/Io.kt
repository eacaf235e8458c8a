package app.io

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.net.SocketTimeoutException

/** Receives bytes. */
interface Sink : Closeable {
    @Throws(IOException::class)
    fun write(source: ByteArray, offset: Int, byteCount: Int)

    @Throws(IOException::class)
    fun flush()
}

/** Supplies bytes; read returns -1 at the end. */
interface Source : Closeable {
    @Throws(IOException::class)
    fun read(sink: ByteArray, offset: Int, byteCount: Int): Int
}

/** The socket's timeout: a timed-out operation closes the socket. */
class SocketTimeout(@JvmField val socket: Socket) {
    fun timedOut(e: SocketTimeoutException): IOException {
        socket.close()
        return e
    }
}

/** Writes to [out]. */
class OutputStreamSink(private val out: OutputStream, private val timeout: SocketTimeout) : Sink {
    override fun write(source: ByteArray, offset: Int, byteCount: Int) = out.write(source, offset, byteCount)
    override fun flush() = out.flush()
    override fun close() = out.close()
}

/** A sink whose socket timeouts close the socket. */
class TimeoutSink(private val timeout: SocketTimeout, private val sink: OutputStreamSink) : Sink {
    override fun write(source: ByteArray, offset: Int, byteCount: Int) = guard { sink.write(source, offset, byteCount) }
    override fun flush() = guard { sink.flush() }
    override fun close() = sink.close()

    private inline fun <T> guard(block: () -> T): T = try {
        block()
    } catch (e: SocketTimeoutException) {
        throw timeout.timedOut(e)
    }
}

/** Reads from a stream, or wraps another StreamSource so that its timeouts close the socket. */
class StreamSource private constructor(
    private val input: InputStream?,
    private val inner: StreamSource?,
    private val timeout: SocketTimeout,
) : Source {
    constructor(input: InputStream, timeout: SocketTimeout) : this(input, null, timeout)

    constructor(timeout: SocketTimeout, source: StreamSource) : this(null, source, timeout)

    override fun read(sink: ByteArray, offset: Int, byteCount: Int): Int = try {
        inner?.read(sink, offset, byteCount) ?: input!!.read(sink, offset, byteCount)
    } catch (e: SocketTimeoutException) {
        if (inner != null) throw timeout.timedOut(e) else throw e
    }

    override fun close() {
        inner?.close() ?: input!!.close()
    }
}

/** A sink with a write buffer, sent on flush. */
class RealBufferedSink(@JvmField val sink: Sink) : Sink {
    private val buffer = java.io.ByteArrayOutputStream()

    override fun write(source: ByteArray, offset: Int, byteCount: Int) = buffer.write(source, offset, byteCount)

    override fun flush() {
        val bytes = buffer.toByteArray()
        buffer.reset()
        sink.write(bytes, 0, bytes.size)
        sink.flush()
    }

    override fun close() {
        flush()
        sink.close()
    }
}

/** A source read through a buffer. */
class RealBufferedSource(@JvmField val source: Source) : Source {
    override fun read(sink: ByteArray, offset: Int, byteCount: Int): Int = source.read(sink, offset, byteCount)
    override fun close() = source.close()
}
