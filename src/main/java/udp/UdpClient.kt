package udp

import java.nio.channels.DatagramChannel
import java.util.concurrent.CountDownLatch
import throughput.ThroughputController

/** A UDP ping test's client side: its channel, event sink, results grid and completion latch. */
class UdpClient(val channel: DatagramChannel, val config: Config, val throughputManager: Manager, val events: Events, rows: Int) {
    val results = arrayOfNulls<Any>(config.rowLength * rows)
    val latch = CountDownLatch(1)

    class Config(val rowLength: Int)

    class Manager(val controller: ThroughputController)

    interface Events {
        fun send(name: String, value: Any?)
        fun sendError(e: Exception)
    }
}
