package app.icmp

/** One traceroute hop: the node's address, its TTL and how many probes it answered. */
class TracerouteHop(val address: String, val hopNumber: Int, val packetCount: Int) {
    fun ipAddress(): String = address
}
