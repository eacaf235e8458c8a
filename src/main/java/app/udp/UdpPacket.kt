package app.udp

import java.util.Random

/** The header fields of one sent packet of the given size. */
class UdpPacket(val size: Int) {
    var sessionId: ByteArray = ByteArray(0)
    var sequence: Int = 0
    var reserved: Int = 0
    var elapsedMicros: Long = 0
    var timestampNanos: Long = 0
    var id: Int = 0

    override fun toString(): String = "UdpPacket(size=$size, sequence=$sequence, elapsedMicros=$elapsedMicros)"

    companion object {
        @JvmField val random = Random()
    }
}
