package signal

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import app.device.DeviceSdk
import app.telephony.TelephonyInfo
import app.trigger.TelephonyInfoHolder

/**
 * The network type as AppBroadcastReceiver (kind 5) works it out, with the 5G display overrides
 * (9 NR, 10 NR NSA, 11 mmWave); [listener] hears each one.
 */
class SignalMonitor(
    val networkInfoProvider: NetworkInfoProvider?,
    val permissionsController: PermissionsController,
    private val listener: ((Int) -> Unit)? = null
) {
    @Volatile var networkType = 0
        private set

    /** The telephony facts the network type depends on. */
    class NetworkInfoProvider(private val info: TelephonyInfo, val deviceSdk: DeviceSdk) {
        val telephonyInfo: TelephonyInfoHolder get() = info.holder

        fun getNrState(): Int = info.networkTypeHelper.getNrState()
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
        @JvmStatic
        fun dispatch(monitor: SignalMonitor, networkType: Int) {
            monitor.networkType = networkType
            monitor.listener?.invoke(networkType)
        }
    }
}
