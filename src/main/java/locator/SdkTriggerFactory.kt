package locator

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import app.core2.DeviceDataSource
import app.core2.NetworkStatus
import app.core2.ScreenDataSource
import app.device.DeviceSdk
import app.jobs.JobIdFactory
import app.network.NetworkStateMonitor
import app.permission.LocationPermissionChecker
import app.privacy.IpObfuscator
import app.trigger.BatteryState
import app.trigger.BatteryTrigger
import app.trigger.PowerConnectionState
import app.trigger.PowerConnectionTrigger
import app.trigger.ScreenState
import app.trigger.ScreenTrigger
import app.trigger.TriggerType
import app.trigger.WifiConnectedTrigger
import app.trigger.WifiState
import app.trigger.base.Trigger
import com.raltatia.sdk.common.measurements.base.WifiStatusMeasurement
import triggers.TriggerFactory

/** Makes the SDK's triggers by type; each data source is made once. Types it cannot make give null. */
class SdkTriggerFactory(private val context: Context) : TriggerFactory {
    private val screen by lazy { ScreenDataSource(context) }

    /** Battery, power and Wi-Fi connection state (its source is the Context the battery trigger reads). */
    private val device by lazy {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val permissions = LocationPermissionChecker(context, DeviceSdk())
        val unmasked = object : IpObfuscator {}
        DeviceDataSource(context, NetworkStatus(DeviceSdk(), wifi, connectivity, NetworkStateMonitor(connectivity, permissions),
            permissions, unmasked, unmasked, WifiStatusMeasurement(wifi)))
    }

    fun create(type: TriggerType): Trigger? = when (type) {
        TriggerType.SCREEN_ON -> ScreenTrigger(ScreenState.SCREEN_ON, screen)
        TriggerType.SCREEN_OFF -> ScreenTrigger(ScreenState.SCREEN_OFF, screen)
        TriggerType.BATTERY_LOW -> BatteryTrigger(BatteryState.LOW, device)
        TriggerType.BATTERY_OK -> BatteryTrigger(BatteryState.OK, device)
        TriggerType.POWER_CONNECTED -> PowerConnectionTrigger(PowerConnectionState.CONNECTED, device)
        TriggerType.POWER_DISCONNECTED -> PowerConnectionTrigger(PowerConnectionState.DISCONNECTED, device)
        TriggerType.WIFI_CONNECTED -> WifiConnectedTrigger(WifiState.CONNECTED, device, null)
        TriggerType.WIFI_DISCONNECTED -> WifiConnectedTrigger(WifiState.DISCONNECTED, device, null)
        // The task's SSID pattern is the filter; the trigger only needs one to be given.
        TriggerType.WIFI_CONNECTED_TO_SSID -> WifiConnectedTrigger(WifiState.CONNECTED_TO_SSID, device, object : JobIdFactory {})
        else -> null
    }

    override fun create(names: List<String>): List<Trigger> =
        names.mapNotNull { name -> TriggerType.values().firstOrNull { it.name == name }?.let { create(it) } }
}
