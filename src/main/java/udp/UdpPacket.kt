package udp

/** One received ping result: its cell (row, column) in the results grid and its value. */
data class UdpPacket(val row: Int, val column: Int, val value: Any?)
