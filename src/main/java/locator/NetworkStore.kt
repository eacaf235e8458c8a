package locator

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/** The network the device is using, as the system keeps it. */
class NetworkStore(private val context: Context) {
    fun cachedNetwork(): Network? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetwork
}
