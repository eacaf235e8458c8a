package speedtest

object TestDefaults {
    @JvmField
    val DEFAULT_TEST_SIZE: TestSize = TestSize.MEDIUM

    /** ICMP targets picked from when a config names none. */
    @JvmField
    val ICMP_TEST_SERVERS: List<String> = emptyList()
}
