/*
 * Wraps NetworkCapabilities.hasTransport for Wi-Fi, cellular and Ethernet. A network can report
 * several transports, so more than one check may be true at once.
 */
package app.util

import android.net.NetworkCapabilities

/** Transport checks on NetworkCapabilities. */
object NetworkCapabilityUtils {
    @JvmStatic
    fun isWifi(capabilities: NetworkCapabilities): Boolean =
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)

    @JvmStatic
    fun isCellular(capabilities: NetworkCapabilities): Boolean =
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)

    @JvmStatic
    fun isEthernet(capabilities: NetworkCapabilities): Boolean =
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
}
