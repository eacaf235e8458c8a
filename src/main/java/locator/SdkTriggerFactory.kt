/*
 * Turns trigger type names into trigger objects that watch device state. create(type) picks the
 * trigger class and binds it to a lazily built data source, so each source is made by the first
 * trigger that needs it and shared by every later one. Types outside the explicit cases are
 * matched by searching eight state enums, in a fixed order, for one whose triggerType equals the
 * type. Most network-related sources build on the device source's networkStatus, so asking for any
 * of them first also builds the device source.
 */
package locator

import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.connection.NetworkEventStabiliser
import app.core2.AudioDataSource
import app.core2.CellularDataSource
import app.core2.ConfigRepository
import app.core2.DeviceConnectionRepository
import app.core2.DeviceDataSource
import app.core2.DeviceTrigger
import app.core2.LocationExpiredTrigger
import app.core2.LocationImprovedTrigger
import app.core2.LocationRepositoryImpl
import app.core2.LocationSettingsRepository
import app.core2.LocationSettingsTrigger
import app.core2.NetworkDataSource
import app.core2.NetworkStatus
import app.core2.ScreenDataSource
import app.core2.WifiDataSource
import app.core2.WifiMonitor
import app.device.DeviceSdk
import app.measure.MeasurementHelper
import app.jobs.JobIdFactory
import app.network.NetworkStateMonitor
import app.permission.LocationPermissionChecker
import app.privacy.IpObfuscator
import app.system.SystemStatus
import app.telephony.NrArfcnRange
import app.telephony.TelephonyConfig
import app.telephony.TelephonyInfo
import app.trigger.AppBucketDataSource
import app.trigger.AppLifecycleDataSource
import app.trigger.AppLifecycleTrigger
import app.trigger.AppStandbyBucketTrigger
import app.trigger.AppStandbyBucketTriggerType
import app.trigger.AudioState
import app.trigger.AudioTrigger
import app.trigger.BatteryState
import app.trigger.BatteryTrigger
import app.trigger.CellType
import app.trigger.CellTypeTrigger
import app.trigger.CellularState
import app.trigger.CellularTrigger
import app.trigger.ConnectionChangedTrigger
import app.trigger.DeviceStateTrigger
import app.trigger.LocationSettingTrigger
import app.trigger.LocationState
import app.trigger.LocationUpdate
import app.trigger.LocationUpdateTrigger
import app.trigger.NetworkGenerationDataSource
import app.trigger.NetworkGenerationState
import app.trigger.NetworkGenerationTrigger
import app.trigger.NetworkState
import app.trigger.NetworkTrigger
import app.trigger.PowerConnectionState
import app.trigger.PowerConnectionTrigger
import app.trigger.ScreenState
import app.trigger.ScreenTrigger
import app.trigger.TriggerType
import app.trigger.WifiConnectedTrigger
import app.trigger.WifiPowerState
import app.trigger.WifiPowerTrigger
import app.trigger.WifiScanState
import app.trigger.WifiScanTrigger
import app.trigger.WifiState
import app.trigger.base.Trigger
import app.validation.LocationValidator
import com.raltatia.sdk.common.measurements.base.WifiStatusMeasurement
import triggers.TriggerFactory

/**
 * Makes the SDK's triggers by type; each data source is made once. CONNECTION_CHANGED gives null (no
 * trigger reads its source).
 * The location triggers judge fixes by [time] and the location settings of [config].
 */
class SdkTriggerFactory(
    private val context: Context,
    private val time: MeasurementHelper,
    private val config: () -> ConfigRepository
) : TriggerFactory {
    /**
     * Shared by both screen triggers, and made only if one of them is created.
     */
    private val screen by lazy { ScreenDataSource(context) }

    /** Battery, power and Wi-Fi connection state (its source is the Context the battery trigger reads). */
    private val device by lazy {
        // The Wi-Fi manager is taken from the application context, as the platform advises for
        // WIFI_SERVICE, while the connectivity manager comes from the context as given.
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // This DeviceSdk is made here and shared only by the permission checker and the network
        // status below.
        val sdk = DeviceSdk()
        val permissions = LocationPermissionChecker(context, sdk)
        val unmasked = object : IpObfuscator {}
        DeviceDataSource(context, NetworkStatus(sdk, wifi, connectivity, NetworkStateMonitor(connectivity, permissions),
            permissions, unmasked, unmasked, WifiStatusMeasurement(wifi)))
    }

    /**
     * Default-network changes, through the network state monitor's callback, settled; the scheduler
     * watches it beside the connection triggers' sources, which it checks again.
     */
    val connectionChanged by lazy {
        // Reading this property first builds the device source; the repository, the trigger and
        // the stabiliser then all share its single network status.
        val status = device.networkStatus
        ConnectionChangedTrigger(DeviceConnectionRepository(status.networkCallbackMonitor, status), status, NetworkEventStabiliser())
    }
    /**
     * The network, cellular and Wi-Fi power sources reuse device.networkStatus and its Wi-Fi
     * manager, so they see the same connectivity objects as the battery and Wi-Fi triggers.
     */
    private val network by lazy { NetworkDataSource(device.networkStatus) }
    private val cellular by lazy { CellularDataSource(device.networkStatus) }
    private val wifiPower by lazy { WifiDataSource(WifiMonitor(device.networkStatus.wifiManager)) }
    private val audio by lazy { AudioDataSource(context.getSystemService(Context.AUDIO_SERVICE) as AudioManager) }
    private val bucket by lazy { AppBucketDataSource(SystemStatus(context)) }

    /** The app's visibility (SetAppVisibilityCommand, the activities' lifecycle). */
    private val lifecycle by lazy { AppLifecycleDataSource(config().serviceLocator.appVisibilityRepository()) }

    /** The radio facts; no config limits them, so every visible cell counts (NR on any ARFCN, WCDMA too). */
    private val telephony by lazy {
        TelephonyInfo(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager,
            TelephonyConfig(true, true), NrArfcnRange(0, 0))
    }
    /**
     * This is a second DeviceDataSource, separate from device and fed the telephony facts.
     * Cell-type triggers read this one, while battery, power and Wi-Fi triggers read device; both
     * share device.networkStatus.
     */
    private val cells by lazy { DeviceDataSource(context, device.networkStatus, telephony) }
    /**
     * The generation source reads the same TelephonyInfo as the cell source, so both see one
     * telephony manager.
     */
    private val generation by lazy { NetworkGenerationDataSource(telephony) }

    /** Follows the location switch (PROVIDERS_CHANGED). */
    private val locationSettings by lazy { LocationSettingsTrigger(LocationSettingsRepository(context).apply { start() }) }
    /**
     * config() is called when the validator is first built, so the config repository must be
     * available by the time the first location trigger is made.
     */
    private val validator by lazy { LocationValidator(time, config()) }

    /** Follows the device's fixes, one at most per configured minimum move. */
    private val locations by lazy {
        LocationRepositoryImpl().apply {
            // The minimum distance is read from the config only here, when the first location
            // trigger is built; a later config change does not reach the already started
            // repository.
            start(context, 0L, config().getSettings().getLocationSettings().getValidation().getMinDistance().toFloat())
        }
    }
    /**
     * Both location-update triggers share one repository and one validator, so a single stream of
     * fixes feeds both.
     */
    private val locationExpired by lazy { LocationExpiredTrigger(locations, validator) }
    private val locationImproved by lazy { LocationImprovedTrigger(locations, validator) }
    private val wifiScan by lazy { DeviceTrigger(2) }
    /**
     * Each DeviceTrigger is shared by every trigger of its kind; for example, every DEVICE_BOOT
     * trigger watches the same boot object.
     */
    private val boot by lazy { DeviceTrigger(0) }
    private val shutdown by lazy { DeviceTrigger(1) }

    /**
     * Returns null for any type that neither an explicit case nor a state enum claims. Each call
     * makes a new trigger object; only the data source behind it is reused.
     */
    fun create(type: TriggerType): Trigger? = when (type) {
        TriggerType.SCREEN_ON -> ScreenTrigger(ScreenState.SCREEN_ON, screen)
        TriggerType.SCREEN_OFF -> ScreenTrigger(ScreenState.SCREEN_OFF, screen)
        TriggerType.BATTERY_LOW -> BatteryTrigger(BatteryState.LOW, device)
        TriggerType.BATTERY_OK -> BatteryTrigger(BatteryState.OK, device)
        TriggerType.POWER_CONNECTED -> PowerConnectionTrigger(PowerConnectionState.CONNECTED, device)
        TriggerType.POWER_DISCONNECTED -> PowerConnectionTrigger(PowerConnectionState.DISCONNECTED, device)
        // Plain connect and disconnect pass null as the third argument; only the SSID case passes
        // an object.
        TriggerType.WIFI_CONNECTED -> WifiConnectedTrigger(WifiState.CONNECTED, device, null)
        TriggerType.WIFI_DISCONNECTED -> WifiConnectedTrigger(WifiState.DISCONNECTED, device, null)
        // The task's SSID pattern is the filter; the trigger only needs one to be given.
        TriggerType.WIFI_CONNECTED_TO_SSID -> WifiConnectedTrigger(WifiState.CONNECTED_TO_SSID, device, object : JobIdFactory {})
        // WIFI_SCAN reads the DeviceTrigger held in wifiScan, not the Wi-Fi power source.
        TriggerType.WIFI_SCAN -> WifiScanTrigger(WifiScanState.WIFI_SCAN_AVAILABLE, wifiScan)
        TriggerType.DEVICE_BOOT -> DeviceStateTrigger(boot)
        // Shutdown passes an extra 1 to DeviceStateTrigger, while boot uses the one-argument form.
        TriggerType.DEVICE_SHUTDOWN -> DeviceStateTrigger(shutdown, 1)
        // The three app-lifecycle types share one trigger class. Each passes its own type in, and
        // all of them read the same lifecycle source.
        TriggerType.APP_FOREGROUND, TriggerType.APP_BACKGROUND, TriggerType.APP_LIFECYCLE -> AppLifecycleTrigger(type, lifecycle)
        else -> CellType.values().firstOrNull { it.triggerType == type }?.let { CellTypeTrigger(it, cells) }
            ?: NetworkGenerationState.values().firstOrNull { it.triggerType == type }?.let { NetworkGenerationTrigger(it, generation) }
            ?: CellularState.values().firstOrNull { it.triggerType == type }?.let { CellularTrigger(it, cellular) }
            ?: NetworkState.values().firstOrNull { it.triggerType == type }?.let { NetworkTrigger(it, network) }
            ?: WifiPowerState.values().firstOrNull { it.triggerType == type }?.let { WifiPowerTrigger(it, wifiPower) }
            ?: AudioState.values().firstOrNull { it.triggerType == type }?.let { AudioTrigger(it, audio) }
            ?: AppStandbyBucketTriggerType.values().firstOrNull { it.triggerType == type }?.let { AppStandbyBucketTrigger(bucket, it) }
            ?: LocationState.values().firstOrNull { it.triggerType == type }?.let { LocationSettingTrigger(it, locationSettings) }
            ?: when (type) {
                // This is reached only after none of the eight enums claims the type; the two
                // location updates are then named directly, each with its own source.
                TriggerType.LOCATION_EXPIRED -> LocationUpdateTrigger(LocationUpdate.LOCATION_EXPIRED, locationExpired)
                TriggerType.LOCATION_HAS_IMPROVED -> LocationUpdateTrigger(LocationUpdate.LOCATION_HAS_IMPROVED, locationImproved)
                else -> null
            }
    }

    /**
     * Names must match a TriggerType constant exactly, case included, and unknown or null-mapped
     * names are dropped silently. Order and duplicates are kept, so ["SCREEN_ON", "SCREEN_ON",
     * "screen_on"] yields two separate triggers that share one screen source.
     */
    override fun create(names: List<String>): List<Trigger> =
        names.mapNotNull { name -> TriggerType.values().firstOrNull { it.name == name }?.let { create(it) } }
}
