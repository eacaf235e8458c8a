package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Network facts the ICMP job asks for (its traceroute's start TTL and hop option depend on Wi-Fi). */
object NetworkUtils {
    /** The active network is Wi-Fi; false without a context or an active network. */
    @JvmStatic
    fun isWifi(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork ?: return false) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }
}
