package app.throughput

/** The speed test's job types, by the names its results carry. */
enum class ThroughputJobType {
    LATENCY, DOWNLOAD_SPEED, UPLOAD_SPEED, SEND_RESULTS, MEASUREMENTS, SERVER_DETAILS, PAIR_CLIENT, REGISTER_CLIENT,
    PEER_CLIENTS, GET_SERVER, ACCEPT_SERVER, START_SERVER, REVERSE_SPEED, SPEED_TEST_SERVER_RANDOM, UPLOAD_SPEED_HTTP,
    MEETINGS, START_MEETING, CONNECTION_SPEED, JOIN_MEETING, GET_MEETING;

    companion object {
        /** The type of that name, or null. */
        @JvmStatic
        fun find(name: String?): ThroughputJobType? = values().firstOrNull { it.name == name }
    }
}
