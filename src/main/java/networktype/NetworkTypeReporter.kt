package networktype

/**
 * The current network type (0 unknown, 1 offline, 2 Wi-Fi, 3 2G, 4 3G, 5 4G, 6 other cellular,
 * 7 Ethernet, 8 other, 9 5G SA, 10 5G NSA), as AppBroadcastReceiver (kind 3) works it out.
 */
class NetworkTypeReporter(private val listener: ((Int) -> Unit)? = null) {
    @Volatile var networkType = 0
        private set

    companion object {
        @JvmStatic
        fun report(networkType: Int, reporter: NetworkTypeReporter) {
            reporter.networkType = networkType
            reporter.listener?.invoke(networkType)
        }
    }
}
