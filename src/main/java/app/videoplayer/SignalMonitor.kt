package app.videoplayer

import android.Manifest
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import app.hub.ComponentHub
import app.network.ServiceStateDetector
import app.receivers.AppBroadcastReceiver
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The network type (0 unknown, 1 offline, 2 Wi-Fi, 3 2G, 4 3G, 5 4G, 6 other cellular, 7 Ethernet,
 * 8 other, 9 NR, 10 NR NSA, 11 NR mmWave), worked out by AppBroadcastReceiver (kind 5) on each
 * connectivity broadcast with the 5G display overrides of [componentHub] (its network-type role);
 * [listeners] hear each one. One per process.
 */
class SignalMonitor private constructor(context: Context, val serviceStateDetector: ServiceStateDetector?) : Serializable {
    @Transient var componentHub: ComponentHub? = null
    @Transient val permissionsController = PermissionsController(context.applicationContext)
    @Transient val listeners = CopyOnWriteArrayList<(Int) -> Unit>()

    @Volatile var networkType = 0
        private set

    init {
        @Suppress("DEPRECATION")
        context.applicationContext.registerReceiver(
            AppBroadcastReceiver(this), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    class PermissionsController(private val context: Context) {
        /** Location, which the service state needs. */
        fun isPermissionsGranted(): Boolean = granted(Manifest.permission.ACCESS_FINE_LOCATION)

        /** Phone state, which the display info needs. */
        fun isExtendedPhonePermissionGranted(): Boolean = granted(Manifest.permission.READ_PHONE_STATE)

        private fun granted(permission: String) =
            context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        private var instance: SignalMonitor? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, serviceStateDetector: ServiceStateDetector?): SignalMonitor =
            instance ?: SignalMonitor(context, serviceStateDetector).also { instance = it }

        @JvmStatic
        fun dispatch(monitor: SignalMonitor, networkType: Int) {
            monitor.networkType = networkType
            monitor.listeners.forEach { it(networkType) }
        }
    }
}
