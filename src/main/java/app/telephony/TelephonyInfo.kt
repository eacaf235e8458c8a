package app.telephony

import android.telephony.CellInfo
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import app.trigger.TelephonyInfoHolder
import com.raltatia.sdk.common.measurements.base.NrState
import com.raltatia.sdk.common.measurements.base.ServiceStateParcelMapper
import network.NetworkGeneration

/** The radio facts the cell and network-generation triggers read. */
class TelephonyInfo(
    val telephonyManager: TelephonyManager,
    val config: TelephonyConfig,
    val nrArfcnRange: NrArfcnRange,
    val holder: TelephonyInfoHolder = TelephonyInfoHolder()
) {
    val networkTypeHelper = NetworkTypeHelper(this)

    /** The data network type (TelephonyManager.NETWORK_TYPE_*); unknown without READ_PHONE_STATE. */
    fun getNetworkType(): Int = try {
        telephonyManager.dataNetworkType
    } catch (e: SecurityException) {
        TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    fun getNetworkGeneration(): NetworkGeneration = networkTypeHelper.toNetworkGeneration(getNetworkType())

    /** The visible cells; empty without location permission. */
    fun cellInfoList(): List<CellInfo> = try {
        telephonyManager.allCellInfo ?: emptyList()
    } catch (e: SecurityException) {
        emptyList()
    }

    /** 5G mmWave as the display info reports it (NR NSA mmWave or NR advanced). */
    fun isMmWave(): Boolean {
        val overrideType = holder.displayInfo?.overrideNetworkType ?: return false
        return overrideType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE ||
            overrideType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED
    }
}

class NetworkTypeHelper(private val telephonyInfo: TelephonyInfo) {
    /** The NR state (NrState values) of the latest service state; NONE if there is none. */
    fun getNrState(): Int {
        val serviceState = telephonyInfo.holder.serviceState ?: try {
            telephonyInfo.telephonyManager.serviceState
        } catch (e: SecurityException) {
            null
        }
        return ServiceStateParcelMapper().mapNrState(serviceState) ?: NrState.NONE.value
    }

    fun toNetworkGeneration(networkType: Int): NetworkGeneration = when (networkType) {
        1, 2, 4, 7, 11, 16 -> NetworkGeneration.TWO_G
        3, 5, 6, 8, 9, 10, 12, 14, 15, 17 -> NetworkGeneration.THREE_G
        13, 19 -> NetworkGeneration.FOUR_G
        20 -> NetworkGeneration.FIVE_G
        18 -> NetworkGeneration.IWLAN
        else -> NetworkGeneration.UNKNOWN
    }
}

/** Which radio technologies the SDK config lets the cell triggers count. */
class TelephonyConfig(private val nrSupported: Boolean, private val wcdmaEnabled: Boolean) {
    fun isNrSupported(): Boolean = nrSupported
    fun isWcdmaEnabled(): Boolean = wcdmaEnabled
}

/** The configured NRARFCN range; 0..0 means any. */
class NrArfcnRange(val low: Long, val high: Long)
