/*
 * Defines one Trigger subclass per condition family, each built from a state enum value and a data
 * source. getTriggerType returns the TriggerType carried by the state value. evaluate reads live
 * device state through the data source and reports whether the chosen state holds; that state
 * covers telephony, battery, screen, connectivity, audio mode, Wi-Fi, cells, location or standby
 * bucket. Most paired states are exact negations of one check, but the cellular and network pairs
 * each test their own status, and some states pass unconditionally.
 */
package app.trigger

import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.CellIdentityNr
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import app.trigger.base.Trigger
import app.config.ConnectionStatus
import app.config3.ScheduledTask
import app.core2.AudioDataSource
import app.core2.CellularDataSource
import app.core2.DeviceDataSource
import app.core2.DeviceTrigger
import app.core2.LocationSettingsTrigger
import app.core2.LocationTriggerBase
import app.core2.NetworkDataSource
import app.core2.ScreenDataSource
import app.core2.WifiDataSource
import app.telephony.TelephonyInfo
import network.NetworkGeneration
import com.raltatia.sdk.common.measurements.base.NrState

/**
 * Compares the network generation reported by telephonyInfo with the chosen state. Each
 * DISCONNECTED state is the plain negation of its CONNECTED partner, so on 4G the TWO_G, THREE_G
 * and FIVE_G DISCONNECTED states are all true.
 */
class NetworkGenerationTrigger(
    private val networkGenerationTriggerType: NetworkGenerationState,
    private val dataSource: NetworkGenerationDataSource
) : Trigger(dataSource) {

    private val triggerType: TriggerType = networkGenerationTriggerType.triggerType

    override fun getTriggerType(): TriggerType {
        return triggerType
    }

    override fun evaluate(task: ScheduledTask): Boolean {
        return when (networkGenerationTriggerType) {
            NetworkGenerationState.TWO_G_CONNECTED -> dataSource.telephonyInfo.getNetworkGeneration() == NetworkGeneration.TWO_G
            NetworkGenerationState.TWO_G_DISCONNECTED -> dataSource.telephonyInfo.getNetworkGeneration() != NetworkGeneration.TWO_G
            NetworkGenerationState.THREE_G_CONNECTED -> dataSource.telephonyInfo.getNetworkGeneration() == NetworkGeneration.THREE_G
            NetworkGenerationState.THREE_G_DISCONNECTED -> dataSource.telephonyInfo.getNetworkGeneration() != NetworkGeneration.THREE_G
            NetworkGenerationState.FOUR_G_CONNECTED -> dataSource.telephonyInfo.getNetworkGeneration() == NetworkGeneration.FOUR_G
            NetworkGenerationState.FOUR_G_DISCONNECTED -> dataSource.telephonyInfo.getNetworkGeneration() != NetworkGeneration.FOUR_G
            NetworkGenerationState.FIVE_G_CONNECTED -> dataSource.telephonyInfo.getNetworkGeneration() == NetworkGeneration.FIVE_G
            NetworkGenerationState.FIVE_G_DISCONNECTED -> dataSource.telephonyInfo.getNetworkGeneration() != NetworkGeneration.FIVE_G
            // 5G counts as available when the NR state is not restricted or connected, even if the
            // network type maps to another generation. It also counts when the network type itself
            // maps to 5G.
            NetworkGenerationState.FIVE_G_AVAILABLE -> {
                val telephonyInfo = dataSource.telephonyInfo
                val networkType = telephonyInfo.getNetworkType()
                val networkTypeHelper = telephonyInfo.networkTypeHelper
                val nrState = networkTypeHelper.getNrState()
                nrState == NrState.NOT_RESTRICTED.value ||
                    nrState == NrState.CONNECTED.value ||
                    networkTypeHelper.toNetworkGeneration(networkType) == NetworkGeneration.FIVE_G
            }
            NetworkGenerationState.FIVE_G_MMWAVE_ENABLED -> dataSource.isMmWaveEnabled()
            NetworkGenerationState.FIVE_G_MMWAVE_DISABLED -> !dataSource.isMmWaveEnabled()
            // Standalone 5G needs both the NR network type and NR support in the telephony config.
            // The DISCONNECTED case below is the exact negation, so an NR network type without
            // config support counts as disconnected.
            NetworkGenerationState.FIVE_G_STANDALONE_CONNECTED -> {
                val telephonyInfo = dataSource.telephonyInfo
                val networkType = telephonyInfo.getNetworkType()
                networkType == TelephonyManager.NETWORK_TYPE_NR && telephonyInfo.config.isNrSupported()
            }
            NetworkGenerationState.FIVE_G_STANDALONE_DISCONNECTED -> {
                val telephonyInfo = dataSource.telephonyInfo
                val networkType = telephonyInfo.getNetworkType()
                !(networkType == TelephonyManager.NETWORK_TYPE_NR && telephonyInfo.config.isNrSupported())
            }
        }
    }

}

class PowerConnectionTrigger(
    private val powerConnectedTriggerType: PowerConnectionState,
    private val dataSource: DeviceDataSource
) : Trigger(dataSource) {

    private val triggerType: TriggerType = powerConnectedTriggerType.triggerType

    override fun getTriggerType(): TriggerType {
        return triggerType
    }

    override fun evaluate(task: ScheduledTask): Boolean {
        // Any state other than CONNECTED is treated as the not-charging check.
        return if (powerConnectedTriggerType == PowerConnectionState.CONNECTED) {
            dataSource.isCharging()
        } else {
            !dataSource.isCharging()
        }
    }

}

class BatteryTrigger(
    private val batteryStateTriggerType: BatteryState,
    private val dataSource: DeviceDataSource
) : Trigger(dataSource) {

    private val triggerType: TriggerType = batteryStateTriggerType.triggerType

    override fun getTriggerType(): TriggerType {
        return triggerType
    }

    override fun evaluate(task: ScheduledTask): Boolean {
        val filter = IntentFilter("android.intent.action.BATTERY_CHANGED")
        // Registering a null receiver for the sticky battery broadcast returns its last intent
        // without subscribing. If that intent is missing, both extras fall back to 1, giving 100%
        // and so the OK result.
        val intent = (dataSource.source as Context).registerReceiver(null, filter)
        // Battery level as a percentage of the reported scale (multiplied before dividing, so
        // 15 of 100 is exactly 15 and not 15.000001)
        val batteryLevel = (intent?.getIntExtra("level", 1) ?: 1) * 100F /
            (intent?.getIntExtra("scale", 1) ?: 1)
        // Level 15 of scale 100 gives 15, which fails OK and passes the low check, while 16 passes
        // OK. Every state other than OK uses the 15-or-below check.
        return if (batteryStateTriggerType == BatteryState.OK) {
            batteryLevel > 15F
        } else {
            batteryLevel <= 15F
        }
    }

}

class ScreenTrigger(
    private val screenStateTriggerType: ScreenState,
    private val dataSource: ScreenDataSource
) : Trigger(dataSource) {

    private val triggerType: TriggerType = screenStateTriggerType.triggerType

    override fun getTriggerType(): TriggerType {
        return triggerType
    }

    override fun evaluate(task: ScheduledTask): Boolean {
        // Screen state is read from the data source on each evaluation. Any state other than
        // SCREEN_ON is the screen-off check.
        return if (screenStateTriggerType == ScreenState.SCREEN_ON) {
            dataSource.isScreenOn()
        } else {
            !dataSource.isScreenOn()
        }
    }

}

class CellularTrigger(
    private val cellularConnectedTriggerType: CellularState,
    private val dataSource: CellularDataSource
) : Trigger(dataSource) {

    private val triggerType: TriggerType = cellularConnectedTriggerType.triggerType

    override fun getTriggerType(): TriggerType {
        return triggerType
    }

    override fun evaluate(task: ScheduledTask): Boolean {
        // CONNECTED and the other state each test for their own status. A cellular status that is
        // neither CONNECTED nor DISCONNECTED therefore makes this trigger false, whichever state
        // it was built with.
        return if (cellularConnectedTriggerType == CellularState.CONNECTED) {
            dataSource.networkStatus.getConnectionStatus(NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE) == ConnectionStatus.CONNECTED
        } else {
            dataSource.networkStatus.getConnectionStatus(NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE) == ConnectionStatus.DISCONNECTED
        }
    }

}

class AudioTrigger(
    private val audioStateTriggerType: AudioState,
    private val dataSource: AudioDataSource
) : Trigger(dataSource) {

    private val triggerType: TriggerType = audioStateTriggerType.triggerType

    override fun getTriggerType(): TriggerType {
        return triggerType
    }

    override fun evaluate(task: ScheduledTask): Boolean {
        // A call of either kind: telephony modes or VoIP modes
        val isOnAnyCall = when (dataSource.audioManager.mode) {
            AudioManager.MODE_RINGTONE,
            AudioManager.MODE_IN_CALL,
            AudioManager.MODE_CALL_SCREENING,
            AudioManager.MODE_CALL_REDIRECT -> true
            else -> false
        } or when (dataSource.audioManager.mode) {
            AudioManager.MODE_RINGTONE,
            AudioManager.MODE_COMMUNICATION_REDIRECT,
            AudioManager.MODE_IN_COMMUNICATION,
            AudioManager.MODE_CALL_SCREENING -> true
            else -> false
        }
        // RINGTONE and CALL_SCREENING belong to both the VoIP and the telephony sets, so a ringing
        // phone satisfies AUDIO_ON_VOIP_CALL and AUDIO_ON_TELEPHONY_CALL together.
        // MODE_IN_COMMUNICATION counts only as VoIP, and MODE_IN_CALL only as telephony.
        val isOnVOIPCall = when (dataSource.audioManager.mode) {
            AudioManager.MODE_RINGTONE,
            AudioManager.MODE_COMMUNICATION_REDIRECT,
            AudioManager.MODE_IN_COMMUNICATION,
            AudioManager.MODE_CALL_SCREENING -> true
            else -> false
        }
        val isOnTelephonyCall = when (dataSource.audioManager.mode) {
            AudioManager.MODE_RINGTONE,
            AudioManager.MODE_IN_CALL,
            AudioManager.MODE_CALL_SCREENING,
            AudioManager.MODE_CALL_REDIRECT -> true
            else -> false
        }
        // Each NOT state is the negation of its ON state, so a mode in none of the sets, such as
        // MODE_NORMAL, makes all three NOT states true.
        return (when (audioStateTriggerType) {
            AudioState.AUDIO_ON_CALL -> isOnAnyCall
            AudioState.AUDIO_NOT_ON_CALL -> !isOnAnyCall
            AudioState.AUDIO_ON_VOIP_CALL -> isOnVOIPCall
            AudioState.AUDIO_NOT_ON_VOIP_CALL -> !isOnVOIPCall
            AudioState.AUDIO_ON_TELEPHONY_CALL -> isOnTelephonyCall
            AudioState.AUDIO_NOT_ON_TELEPHONY_CALL -> !isOnTelephonyCall
        }).also {
            audioStateTriggerType.toString()
        }
    }

}

class WifiPowerTrigger(
    private val wifiOnTriggerType: WifiPowerState,
    private val dataSource: WifiDataSource
) : Trigger(dataSource) {

    private val triggerType: TriggerType = wifiOnTriggerType.triggerType

    override fun getTriggerType(): TriggerType {
        return triggerType
    }

    override fun evaluate(task: ScheduledTask): Boolean {
        // Reads the WifiManager enabled flag directly, so this follows whether Wi-Fi is switched
        // on, not whether a network is joined.
        return if (wifiOnTriggerType == WifiPowerState.ON) {
            dataSource.wifiRepository.wifiManager.isWifiEnabled
        } else {
            !dataSource.wifiRepository.wifiManager.isWifiEnabled
        }
    }

}

class NetworkTrigger(
    private val networkConnectedTriggerType: NetworkState,
    private val dataSource: NetworkDataSource
) : Trigger(dataSource) {

    private val triggerType: TriggerType = networkConnectedTriggerType.triggerType

    override fun getTriggerType(): TriggerType {
        return triggerType
    }

    override fun evaluate(task: ScheduledTask): Boolean {
        dataSource.networkStatus.getConnectionStatus(NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE).toString()
        val networkStatus = dataSource.networkStatus
        networkStatus.getConnectionStatus(NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI).toString()
        // CONNECTED needs either transport connected, while DISCONNECTED needs both reported as
        // disconnected. Wi-Fi connected with cellular disconnected passes CONNECTED and fails
        // DISCONNECTED. A status that is neither value on Wi-Fi, with cellular disconnected, fails
        // both.
        return when (networkConnectedTriggerType) {
            NetworkState.CONNECTED -> {
                networkStatus.getConnectionStatus(NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI) == ConnectionStatus.CONNECTED ||
                    networkStatus.getConnectionStatus(NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE) == ConnectionStatus.CONNECTED
            }
            NetworkState.DISCONNECTED -> {
                networkStatus.getConnectionStatus(NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE) == ConnectionStatus.DISCONNECTED &&
                    networkStatus.getConnectionStatus(NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI) == ConnectionStatus.DISCONNECTED
            }
        }
    }

}

class WifiScanTrigger(
    private val wifiScanTriggerType: WifiScanState,
    private val dataSource: DeviceTrigger
) : Trigger(dataSource) {

    private val triggerType: TriggerType = wifiScanTriggerType.triggerType

    override fun getTriggerType(): TriggerType {
        return triggerType
    }

    /**
     * Passes whatever the scan state or task.
     */
    override fun evaluate(task: ScheduledTask): Boolean {
        return true
    }

}

class CellTypeTrigger(
    private val cellTriggerType: CellType,
    private val dataSource: DeviceDataSource
) : Trigger(dataSource) {

    private val triggerType: TriggerType = cellTriggerType.triggerType

    override fun getTriggerType(): TriggerType {
        return triggerType
    }

    override fun evaluate(task: ScheduledTask): Boolean {
        // Each case scans the whole cell info list and passes if any entry matches; a null source
        // gives false.
        return when (cellTriggerType) {
            CellType.LTE_CELL -> (dataSource.source as TelephonyInfo?)?.cellInfoList()?.any { it is CellInfoLte } ?: false
            CellType.NR_CELL -> (dataSource.source as TelephonyInfo?)?.let {
                // An NR cell counts only when the config reports NR support; other cell kinds
                // never match here.
                it.cellInfoList().any { cellInfo ->
                    if (it.config.isNrSupported() && cellInfo is CellInfoNr) {
                        it.nrArfcnRange.run {
                            val startNrArfcn = it.nrArfcnRange.low
                            val endNrArfcn = it.nrArfcnRange.high
                            // A 0 to 0 range accepts any NR cell. Otherwise the cell's NR-ARFCN
                            // must lie in the inclusive range: with 620000 to 680000, an ARFCN of
                            // 630000 passes and 700000 fails.
                            if (startNrArfcn == 0L && endNrArfcn == 0L) {
                                return@any true
                            }
                            (cellInfo.cellIdentity as CellIdentityNr).nrarfcn in (this.low..endNrArfcn)
                        }
                    } else {
                        false
                    }
                }
            } ?: false
            CellType.GSM_CELL -> (dataSource.source as TelephonyInfo?)?.cellInfoList()?.any { it is CellInfoGsm } ?: false
            CellType.CDMA_CELL -> (dataSource.source as TelephonyInfo?)?.cellInfoList()?.any { it is CellInfoCdma } ?: false
            // WCDMA cells count only while the config has WCDMA enabled; with it off, this state
            // is false even on a WCDMA cell.
            CellType.WCDMA_CELL -> (dataSource.source as TelephonyInfo?)?.let {
                it.cellInfoList().any { cellInfo ->
                    it.config.isWcdmaEnabled() && cellInfo is CellInfoWcdma
                }
            } ?: false
        }
    }

}

class LocationSettingTrigger(
    private val locationSettingsTriggerType: LocationState,
    private val dataSource: LocationSettingsTrigger
) : Trigger(dataSource) {

    private val triggerType: TriggerType = locationSettingsTriggerType.triggerType

    override fun getTriggerType(): TriggerType {
        return triggerType
    }

    override fun evaluate(task: ScheduledTask): Boolean {
        // The two OPTIONAL states always pass, so only the MANDATORY ones depend on the location
        // setting.
        return when (locationSettingsTriggerType) {
            LocationState.LOCATION_DISABLED_MANDATORY -> !dataSource.locationSettingsRepository.locationSettings.locationEnabled
            LocationState.LOCATION_ENABLED_MANDATORY -> dataSource.locationSettingsRepository.locationSettings.locationEnabled
            LocationState.LOCATION_ENABLED_OPTIONAL -> true
            LocationState.LOCATION_DISABLED_OPTIONAL -> true
        }
    }

}

class LocationUpdateTrigger(
    private val locationTriggerType: LocationUpdate,
    private val dataSource: LocationTriggerBase
) : Trigger(dataSource) {

    private val triggerType: TriggerType = locationTriggerType.triggerType

    override fun getTriggerType(): TriggerType {
        return triggerType
    }

    override fun evaluate(task: ScheduledTask): Boolean {
        // Both states rely on the data source's validity check for the given task, with EXPIRED
        // taking its negation.
        return when (locationTriggerType) {
            LocationUpdate.LOCATION_EXPIRED -> !dataSource.isLocationValid(task)
            LocationUpdate.LOCATION_HAS_IMPROVED -> dataSource.isLocationValid(task)
        }
    }

}

class AppStandbyBucketTrigger(
    private val dataSource: AppBucketDataSource,
    private val appStandbyBucketTriggerType: AppStandbyBucketTriggerType
) : Trigger(dataSource) {

    private val triggerType: TriggerType = appStandbyBucketTriggerType.triggerType

    override fun getTriggerType(): TriggerType {
        return triggerType
    }

    override fun evaluate(task: ScheduledTask): Boolean {
        val bucket = dataSource.systemStatus.currentBucket()
        val targetBucket = appStandbyBucketTriggerType.rawBucketValue
        // Passes when the current bucket number is at or below the target: with target 20, a
        // current bucket of 10 passes and 30 fails. A null bucket always passes.
        return if (bucket != null) {
            bucket.toInt() <= targetBucket
        } else {
            true
        }
    }

}
