/*
 * Declares the trigger data sources. Each one names the category it belongs to and lists the
 * trigger types it can serve. DeviceDataSource and ScreenDataSource can also read live device
 * state on request. The other sources only keep the status object, audio manager or Wi-Fi monitor
 * they were built with.
 */
package app.core2

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.BatteryManager
import android.os.PowerManager
import app.trigger.ConnectionTriggerType
import app.trigger.TriggerDataSource
import app.trigger.TriggerType

/**
 * Device state for the power, battery, cell-type and Wi-Fi connection triggers. A merged source:
 * [source] is the Context for the battery trigger or the TelephonyInfo for the cell trigger.
 */
class DeviceDataSource(
    private val context: Context,
    val networkStatus: NetworkStatus,
    val source: Any? = context
) : TriggerDataSource() {
    /** Plugged to any charger, from the sticky BATTERY_CHANGED intent. */
    fun isCharging(): Boolean {
        // Registering a null receiver returns the sticky battery intent without subscribing to it.
        // If that intent is null, not charging is reported.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // EXTRA_PLUGGED is 0 on battery and a nonzero plug type for AC, USB or wireless, so any
        // kind of plug counts as charging.
        return (intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0
    }

    override fun getCategory(): ConnectionTriggerType = ConnectionTriggerType.DEVICE_STATE_TRIGGER

    /**
     * The five cell types here are also listed by CellInfoCollector, so both sources can answer
     * those triggers.
     */
    override fun getTriggerTypes(): List<TriggerType> = listOf(
        TriggerType.POWER_CONNECTED, TriggerType.POWER_DISCONNECTED, TriggerType.BATTERY_OK,
        TriggerType.BATTERY_LOW, TriggerType.NR_CELL, TriggerType.LTE_CELL, TriggerType.GSM_CELL,
        TriggerType.CDMA_CELL, TriggerType.WCDMA_CELL, TriggerType.WIFI_CONNECTED,
        TriggerType.WIFI_CONNECTED_TO_SSID, TriggerType.WIFI_DISCONNECTED
    )
}

class ScreenDataSource(private val context: Context) : TriggerDataSource() {
    /**
     * True while the device is interactive, which is taken to mean the screen is on.
     */
    fun isScreenOn(): Boolean = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

    override fun getCategory(): ConnectionTriggerType = ConnectionTriggerType.DEVICE_STATE_TRIGGER

    override fun getTriggerTypes(): List<TriggerType> = listOf(TriggerType.SCREEN_ON, TriggerType.SCREEN_OFF)
}

/**
 * Keeps the AudioManager for the call triggers; it has no reading method of its own.
 */
class AudioDataSource(val audioManager: AudioManager) : TriggerDataSource() {
    override fun getCategory(): ConnectionTriggerType = ConnectionTriggerType.DEVICE_STATE_TRIGGER

    /**
     * Each call kind comes as an on/off pair: any call, VoIP call and telephony call.
     */
    override fun getTriggerTypes(): List<TriggerType> = listOf(
        TriggerType.AUDIO_ON_CALL, TriggerType.AUDIO_NOT_ON_CALL, TriggerType.AUDIO_ON_VOIP_CALL,
        TriggerType.AUDIO_NOT_ON_VOIP_CALL, TriggerType.AUDIO_ON_TELEPHONY_CALL,
        TriggerType.AUDIO_NOT_ON_TELEPHONY_CALL
    )
}

/**
 * Covers only cellular connect and disconnect, using the same NetworkStatus type as
 * DeviceDataSource.
 */
class CellularDataSource(val networkStatus: NetworkStatus) : TriggerDataSource() {
    override fun getCategory(): ConnectionTriggerType = ConnectionTriggerType.CONNECTION_CHANGED_TRIGGER

    override fun getTriggerTypes(): List<TriggerType> =
        listOf(TriggerType.CELLULAR_CONNECTED, TriggerType.CELLULAR_DISCONNECTED)
}

/**
 * Covers connecting and disconnecting of any network, unlike the cellular-only source above.
 */
class NetworkDataSource(val networkStatus: NetworkStatus) : TriggerDataSource() {
    override fun getCategory(): ConnectionTriggerType = ConnectionTriggerType.CONNECTION_CHANGED_TRIGGER

    override fun getTriggerTypes(): List<TriggerType> =
        listOf(TriggerType.NETWORK_CONNECTED, TriggerType.NETWORK_DISCONNECTED)
}

/**
 * Covers the Wi-Fi radio being on or off, unlike DeviceDataSource's Wi-Fi connection and SSID
 * triggers.
 */
class WifiDataSource(val wifiRepository: WifiMonitor) : TriggerDataSource() {
    override fun getCategory(): ConnectionTriggerType = ConnectionTriggerType.CONNECTION_CHANGED_TRIGGER

    override fun getTriggerTypes(): List<TriggerType> = listOf(TriggerType.WIFI_ON, TriggerType.WIFI_OFF)
}

/** The cell-type triggers' source; CellsInfoListener refreshes it when the visible cells change. */
class CellInfoCollector : TriggerDataSource() {
    /**
     * Placed in the device-state category, like DeviceDataSource.
     */
    override fun getCategory(): ConnectionTriggerType = ConnectionTriggerType.DEVICE_STATE_TRIGGER

    override fun getTriggerTypes(): List<TriggerType> = listOf(
        TriggerType.NR_CELL, TriggerType.LTE_CELL, TriggerType.GSM_CELL, TriggerType.CDMA_CELL,
        TriggerType.WCDMA_CELL
    )
}
