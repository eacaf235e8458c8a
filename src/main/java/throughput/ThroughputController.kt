package throughput

import udp.UdpPacket

/** Runs a UDP throughput exchange and hands progress records to its reporter. */
class ThroughputController(val jobConfig: Any?, var reporter: Reporter?) {
    @Volatile var running = false

    interface Reporter {
        fun reportProgress(jobConfig: Any?, record: Any)
    }

    companion object {
        /** A progress record of one packet (final: the end of the run). */
        @JvmStatic
        fun createRecord(controller: ThroughputController, final: Boolean, packet: UdpPacket): Any =
            mapOf("row" to packet.row, "column" to packet.column, "value" to packet.value, "final" to final)
    }
}
