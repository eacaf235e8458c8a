package app.udp

import java.nio.channels.DatagramChannel
import java.util.concurrent.Future

/**
 * What a paced UDP send needs: the interval between packets in nanoseconds, the packet parameters,
 * the session id written first in each packet, the connected channel and the listener.
 */
class SendConfig(
    val intervalNanos: Long,
    val params: Params,
    val sessionId: ByteArray,
    val channel: DatagramChannel,
    val listener: Listener?,
    val monitor: Any? = null
) {
    /** The future of the scheduled sender, cancelled once every packet has gone. */
    lateinit var future: Future<*>

    class Params(val id: Int, val packetSize: Int, val relative: Boolean)

    interface Listener {
        fun onError(e: Exception)
        fun onPacket(packet: UdpPacket?)
        fun onComplete(packets: List<UdpPacket?>)
    }
}
