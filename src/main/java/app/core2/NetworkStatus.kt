/*
 * Reports the active network's type, and whether it uses a given transport, through the Android
 * ConnectivityManager. getConnectionStatus chooses between the NetworkCapabilities path and the
 * older NetworkInfo path using deviceSdk.isNetworkApiAvailable(). Both paths look only at the
 * active network, so a transport carried by another network reads as disconnected.
 */
package app.core2

import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import app.config.ConnectionStatus
import app.connection.ConnectionCallbacks
import app.permission.PermissionChecker
import app.device.DeviceSdk
import app.privacy.IpObfuscator
import com.raltatia.sdk.common.measurements.base.WifiStatusMeasurement

class NetworkStatus(
    val deviceSdk: DeviceSdk,
    val wifiManager: WifiManager,
    val connectivityManager: ConnectivityManager,
    val networkCallbackMonitor: ConnectionCallbacks,
    val permissionChecker: PermissionChecker,
    val ipV4Obfuscator: IpObfuscator,
    val ipV6Obfuscator: IpObfuscator,
    val currentWifiStatus: WifiStatusMeasurement
) {
    fun getActiveNetworkType(): Int {
        val activeNetworkInfo = connectivityManager.getActiveNetworkInfo()
        // With no active network the type is -1, which describeNetworkType labels "None".
        val type = if (activeNetworkInfo != null) activeNetworkInfo.getType() else -1
        describeNetworkType(type)
        return type
    }

    companion object {
        @JvmStatic
        fun describeNetworkType(type: Int?): String {
            return if (type == null || type != -1) {
                if (type == null || type != 0) {
                    if (type == null || type != 1) {
                        "Unknown type ($type)"
                    } else {
                        "WIFI ($type)"
                    }
                } else {
                    "Mobile ($type)"
                }
            } else {
                "None ($type)"
            }
        }
    }

    /**
     * transportType is tested against NetworkCapabilities and networkType against the legacy
     * NetworkInfo type; UNKNOWN comes back when there are no capabilities or no active network
     * info.
     */
    fun getConnectionStatus(transportType: Int, networkType: Int): ConnectionStatus {
        val connectionStatus: ConnectionStatus
        val networkApiAvailable = deviceSdk.isNetworkApiAvailable()
        if (networkApiAvailable) {
            val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())
            connectionStatus = if (networkCapabilities == null) ConnectionStatus.UNKNOWN else if (networkCapabilities.hasTransport(transportType)) ConnectionStatus.CONNECTED else ConnectionStatus.DISCONNECTED
        } else {
            val activeNetworkInfo = connectivityManager.getActiveNetworkInfo()
            if (activeNetworkInfo == null) {
                return ConnectionStatus.UNKNOWN
            }
            val connected = activeNetworkInfo.isConnected()
            // Example: an active Wi-Fi network (type 1) checked for networkType 0 gives
            // DISCONNECTED even while connected.
            val connectedToType = activeNetworkInfo.getType() == networkType && connected
            describeNetworkType(activeNetworkInfo.getType())
            activeNetworkInfo.isConnected()
            connectionStatus = if (connectedToType) ConnectionStatus.CONNECTED else ConnectionStatus.DISCONNECTED
        }
        return connectionStatus
    }
}
