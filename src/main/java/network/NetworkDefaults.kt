package network

object NetworkDefaults {
    /** Default network-test mode: 0 runs on any connection. */
    const val DEFAULT_MODE: Int = 0
}
