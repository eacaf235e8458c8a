package connection

import android.content.Context
import android.net.ConnectivityManager

/** The device's connection state, from the DI container. */
class ConnectionStateProvider(val context: Context) {
    /** True while a network is connected. */
    fun isConnected(): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.activeNetworkInfo?.isConnected == true
}
