package app.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import app.device.DeviceSdk
import app.permission.LocationPermissionChecker
import com.raltatia.sdk.common.measurements.base.j_2
import connection.ConnectionInfo
import connection.ConnectionType

/**
 * The active connection as live data: cellular (carrier, network type), Wi-Fi (SSID, with location
 * permission) or none; [initial] until the first reading. Updated while observed, on each change
 * of the default network. [displayInfoListener] is the API 30+ display-info listener, if any.
 */
class NetworkStateMonitor(
    val context: Context,
    val telephonyManager: TelephonyManager,
    val connectivityManager: ConnectivityManager?,
    val wifiManager: WifiManager?,
    val networkInfo: j_2,
    val deviceSdk: DeviceSdk,
    initial: ConnectionInfo,
    val permissionChecker: LocationPermissionChecker,
    val displayInfoListener: Any?
) : LiveData<ConnectionInfo>(initial) {
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = postValue(read())
        override fun onLost(network: Network) = postValue(read())
    }

    override fun onActive() {
        value = read()
        connectivityManager?.registerDefaultNetworkCallback(callback)
    }

    override fun onInactive() {
        connectivityManager?.unregisterNetworkCallback(callback)
    }

    @Suppress("DEPRECATION")
    fun read(): ConnectionInfo {
        val active = connectivityManager?.activeNetworkInfo
        if (active == null || !active.isConnected) return ConnectionInfo(-1, ConnectionType.NONE, -1, "", "")
        return if (active.type == ConnectivityManager.TYPE_WIFI) {
            val ssid = if (permissionChecker.hasLocationPermission()) wifiManager?.connectionInfo?.ssid?.trim('"') ?: "" else ""
            ConnectionInfo(-1, ConnectionType.WIFI, -1, "", ssid)
        } else {
            ConnectionInfo(-1, ConnectionType.CELLULAR, networkInfo.networkType(context, telephonyManager),
                telephonyManager.networkOperatorName ?: "", "")
        }
    }
}
