/*
 * Runs one UDP exchange on two pooled threads: the collector receives while the sender stamps each
 * packet's send time into an array it shares with the test.
 */
package app.telemetry

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory

/**
 * Sends count packets of size bytes (sequence number first) to the host's port, delayMs apart,
 * recording each send time in the test's timeSent; starts the collector first. The port is the
 * speed.server.udp.port setting (8095).
 */
class ServerResponseTaskRunner(
    private val socket: DatagramSocket,
    private val host: InetAddress,
    private val count: Int,
    private val size: Int,
    private val delayMs: Int,
    private val collector: ServerResponseCollector,
    threadFactory: ThreadFactory
) {
    private val executor: ExecutorService = Executors.newFixedThreadPool(2, threadFactory)
    private val port = Integer.getInteger("speed.server.udp.port", 8095)

    fun start(): Future<*> {
        val test = collector.test
        val sent = LongArray(count)
        // Submitted before the sender so the collector is already receiving when the first echo
        // arrives.
        executor.submit(collector)
        return executor.submit {
            try {
                for (seq in 0 until count) {
                    // At least 4 bytes so the sequence int fits: a size of 2 still gives a 4-byte
                    // packet.
                    val data = ByteBuffer.allocate(Math.max(size, 4)).putInt(seq).array()
                    sent[seq] = System.nanoTime()
                    if (seq == 0) test.timeSent = sent
                    socket.send(DatagramPacket(data, data.size, host, port))
                    if (seq < count - 1) Thread.sleep(delayMs.toLong())
                }
            } catch (e: IOException) {
                // Publishes the array even if no send succeeded; the interrupt from stop's
                // shutdownNow during the sleep lands in the branch below with -2.
                sent[0] = -1L
                test.timeSent = sent
            } catch (e: InterruptedException) {
                sent[0] = -2L
                test.timeSent = sent
            }
            // Set on success and on both failures, so the collector ends at its next receive
            // timeout.
            collector.sendsDone = true
        }
    }

    fun stop() {
        executor.shutdownNow()
    }
}
