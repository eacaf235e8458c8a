package app.telemetry

import java.net.DatagramPacket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer

/**
 * Receives the echoes of one exchange: times each by its sequence number and keeps the order they
 * came in. Ends when every packet came back, or when the socket times out or is closed after the
 * sends, then hands the figures to the test.
 */
class ServerResponseCollector(val test: ServerResponseSocketTest) : Runnable {
    @Volatile var sendsDone = false

    override fun run() {
        val count = test.packetCount
        val rtts = LongArray(count)
        val order = ArrayList<Int>()
        val buffer = ByteArray(Math.max(test.packetSize, 4))
        var status = ServerResponseStatus.COMPLETED.value
        while (!test.stopped && rtts.count { it != 0L } < count) {
            val packet = DatagramPacket(buffer, buffer.size)
            try {
                test.socket.receive(packet)
            } catch (e: SocketTimeoutException) {
                if (sendsDone) break else continue
            } catch (e: Exception) {
                status = ServerResponseStatus.ERROR.value
                break
            }
            val now = System.nanoTime()
            if (packet.length < 4) continue
            val seq = ByteBuffer.wrap(packet.data, 0, 4).int
            if (seq !in 0 until count) continue
            order.add(seq)
            if (rtts[seq] == 0L) rtts[seq] = Math.max(1L, now - test.timeSent[seq])
        }
        test.finish(rtts, order.toIntArray(), status)
    }
}
