package app.telemetry

/** How a server-response test ended; value is the code reported. */
enum class ServerResponseStatus(val value: Int) {
    COMPLETED(0),
    ERROR(1),
    SEND_PACKET_ERROR(2),
    TIMEOUT(3),
    DNS_ERROR(4),
    SOCKET_OPEN_FAILURE(5),
    CONNECTION_CHANGED(6)
}
