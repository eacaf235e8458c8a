package udp

/** The UDP ping test's callbacks. */
interface UdpListener {
    fun onSocketClosed()
    fun onError(e: Exception)
    fun onTimeout()
    fun startReceiving()
    fun onPingProgress(packet: UdpPacket?)
    fun storeResults(list: ArrayList<UdpPacket>)
}
