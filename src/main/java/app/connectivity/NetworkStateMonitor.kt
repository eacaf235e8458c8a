/*
 * Publishes the current connection as live data by reading the connectivity manager each time an
 * update is due. A reading is taken when the first observer arrives. After that, the
 * default-network callback and the display-info runnable each post a fresh reading. Both are
 * registered only while observed and removed on inactive. On cellular, the display listener's
 * override type is checked before the network-type reader, so it can turn the result into NR.
 */
package app.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.wifi.WifiManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import app.config.ConfigHelper
import app.device.DeviceSdk
import app.permission.LocationPermissionChecker
import com.raltatia.sdk.common.measurements.base.NetworkTypeReader
import connection.ConnectionInfo
import connection.ConnectionType

/**
 * The active connection as live data: cellular (carrier, network type), Wi-Fi (SSID, with location
 * permission) or none; [initial] until the first reading. Updated while observed, on each change
 * of the default network and, through [displayInfoListener] (API 30+), of the display info: a 4G
 * network that the display shows as 5G is reported as NR.
 */
class NetworkStateMonitor(
    val context: Context,
    val telephonyManager: TelephonyManager,
    val connectivityManager: ConnectivityManager?,
    val wifiManager: WifiManager?,
    val networkInfo: NetworkTypeReader,
    val deviceSdk: DeviceSdk,
    initial: ConnectionInfo,
    val permissionChecker: LocationPermissionChecker,
    val displayInfoListener: ConfigHelper?
) : LiveData<ConnectionInfo>(initial) {
    /**
     * Both callbacks ignore the network they are given and re-read the active one. postValue lets
     * them run off the main thread.
     */
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = postValue(read())
        override fun onLost(network: Network) = postValue(read())
    }

    init {
        // The runnable is attached at construction, so it fires whenever the listener has been
        // registered with the telephony manager.
        displayInfoListener?.onDisplayInfo = Runnable { postValue(read()) }
    }

    @Suppress("DEPRECATION")
    override fun onActive() {
        // Set directly because onActive runs on the main thread, so a new observer sees a current
        // reading before any callback arrives.
        value = read()
        connectivityManager?.registerDefaultNetworkCallback(callback)
        try {
            // A SecurityException from listen is ignored, which leaves only the network callback
            // registered.
            displayInfoListener?.let { telephonyManager.listen(it, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED) }
        } catch (e: SecurityException) {
        }
    }

    @Suppress("DEPRECATION")
    override fun onInactive() {
        // Undoes both registrations made in onActive, so no callback keeps running once the last
        // observer leaves.
        connectivityManager?.unregisterNetworkCallback(callback)
        displayInfoListener?.let { telephonyManager.listen(it, PhoneStateListener.LISTEN_NONE) }
    }

    /**
     * activeNetworkInfo and PhoneStateListener.listen are deprecated platform APIs, hence the
     * suppressions here and above.
     */
    @Suppress("DEPRECATION")
    fun read(): ConnectionInfo {
        val active = connectivityManager?.activeNetworkInfo
        // No network, or a network that is not connected, gives the NONE reading with -1 and empty
        // strings in the other fields.
        if (active == null || !active.isConnected) return ConnectionInfo(-1, ConnectionType.NONE, -1, "", "")
        return if (active.type == ConnectivityManager.TYPE_WIFI) {
            // The SSID is read only with location permission, and its surrounding quotes are
            // trimmed: "Home" in quotes becomes Home. Without permission or a Wi-Fi manager it is
            // empty.
            val ssid = if (permissionChecker.hasLocationPermission()) wifiManager?.connectionInfo?.ssid?.trim('"') ?: "" else ""
            ConnectionInfo(-1, ConnectionType.WIFI, -1, "", ssid)
        } else {
            // Example: an LTE network that the display shows as 5G has override NR_NSA, so NR is
            // reported instead of the reader's LTE. With no listener the override is null and the
            // reader decides.
            val networkType = when (displayInfoListener?.overrideNetworkType) {
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE,
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED -> TelephonyManager.NETWORK_TYPE_NR
                else -> networkInfo.networkType(context, telephonyManager)
            }
            // A null operator name becomes an empty string.
            ConnectionInfo(-1, ConnectionType.CELLULAR, networkType, telephonyManager.networkOperatorName ?: "", "")
        }
    }
}
