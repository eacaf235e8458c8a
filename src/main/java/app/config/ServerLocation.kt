package app.config

/** A test server and where it is. */
data class ServerLocation(
    val latitude: Double,
    val longitude: Double,
    val server: String
) {
    val host: String get() = server
}
