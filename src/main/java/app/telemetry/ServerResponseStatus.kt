package app.telemetry

/** How a server-response, ICMP or traceroute test ended; value is the code reported (also app.icmp, app.status). */
enum class ServerResponseStatus(val value: Int) {
    COMPLETED(0),
    ERROR(1),
    SEND_PACKET_ERROR(2),
    TIMEOUT(3),
    DNS_ERROR(4),
    SOCKET_OPEN_FAILURE(5),
    CONNECTION_CHANGED(6),
    TRACEROUTE_TTL_EXCEEDED(7),
    TRACEROUTE_DUPLICATE_NODE_TTL_EXCEEDED(8),
    TRACEROUTE_DUPLICATE_NODE_COMPLETED(9)
}
