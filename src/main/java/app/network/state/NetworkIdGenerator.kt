/*
 * Works in one of two modes, chosen by the constructor, and reuses its fields for both. Built from
 * a start and a step, it produces ids by adding the step to a running value that begins at a
 * sentinel, and getId fails until generateNewId has run once. Built from network status and
 * telephony objects, it records the active connection type and the cellular network type, and
 * updateNetworkState turns any change into a state code kept in generation.
 */
package app.network.state

import android.net.ConnectivityManager
import cellular.CellularGeneration
import app.core2.NetworkStatus
import factory.TelephonyFactory
import app.telephony.TelephonyInfo
import app.speedtest.util.SpeedTestUtils

/**
 * Generates sequential ids, or tracks changes of the network connection
 * and of the cellular generation as state codes.
 */
class NetworkIdGenerator {

    companion object {
        private const val EMPTY = ""

        /**
         * Maps the new generation after a 3G or 3.5G network to a code; for example, moving to 4G
         * gives 6.
         */
        @JvmStatic
        fun getStateFrom3g(newNetworkGeneration: CellularGeneration): Int {
            return when (newNetworkGeneration) {
                CellularGeneration.TWO_G -> 10
                CellularGeneration.THREE_G, CellularGeneration.THREE_POINT5_G -> 3
                CellularGeneration.FOUR_G -> 6
                else -> 8
            }
        }
    }

    // Holds the id prefix, or the network state repository.
    @JvmField
    val idPrefix: Any

    @JvmField
    var networkState: Int

    @JvmField
    var networkType: Int

    @JvmField
    var generation: Int = 0

    // Holds the last generated id, or the telephony info.
    @JvmField
    var id: Any

    constructor(
        networkStateRepository: NetworkStatus,
        telephonyFactory: TelephonyFactory
    ) {
        idPrefix = networkStateRepository
        networkState = -1
        networkType = -1
        id = telephonyFactory.create()
        // Records the current readings first, so the call at the end finds no change unless a
        // reading differs by then, which leaves generation at 0.
        networkState = networkStateRepository.getActiveNetworkType()
        networkType = (id as TelephonyInfo).getNetworkType()

        updateNetworkState()
    }

    /**
     * Int.MIN_VALUE as the prefix means the ids carry no prefix.
     */
    constructor(firstId: Int, step: Int) : this(Int.MIN_VALUE, firstId, step)

    constructor(prefix: Int, firstId: Int, step: Int) {
        // For example, prefix 7 gives ids such as 7/100.
        idPrefix = if (prefix != Int.MIN_VALUE) "$prefix/" else EMPTY
        networkState = firstId
        networkType = step
        generation = Int.MIN_VALUE
        id = EMPTY
    }

    fun generateNewId() {
        // With firstId 100 and step 5, successive calls give 100, 105 and 110; the addition wraps
        // on Int overflow.
        generation = if (generation == Int.MIN_VALUE) {
            // Is the first id generated.
            networkState
        } else {
            generation + networkType
        }
        id = "${idPrefix as String}${generation}"
    }

    fun getId(): String {
        checkIdGenerated()
        return id as String
    }

    // Returns the state code of the latest change; an unchanged network keeps the previous code.
    fun updateNetworkState(): Int {
        val newNetworkConnectionType = (idPrefix as NetworkStatus).getActiveNetworkType()
        val newCurrentNetworkType = (id as TelephonyInfo).getNetworkType()

        // Nothing changed, so the stored readings stay as they are and the previous code is
        // returned.
        return if (newNetworkConnectionType == networkState && networkType == newCurrentNetworkType) {
            generation
        } else {
            val connectionTypeChanged = newNetworkConnectionType != networkState

            // A change of connection type outranks any cellular change: Wi-Fi gives 9, and
            // anything else gives 13.
            val newState = if (connectionTypeChanged) {
                if (newNetworkConnectionType == ConnectivityManager.TYPE_WIFI) 9 else 13
            } else {
                // With the same connection type but a new cellular type, the code depends on the
                // old and new generations; for example, 2G to 4G gives 7.
                val networkGeneration = SpeedTestUtils.getCellularNetworkGeneration(networkType)
                val newNetworkGeneration = SpeedTestUtils.getCellularNetworkGeneration(newCurrentNetworkType)

                when (networkGeneration) {
                    CellularGeneration.TWO_G -> {
                        when (newNetworkGeneration) {
                            CellularGeneration.TWO_G -> 2
                            CellularGeneration.THREE_G, CellularGeneration.THREE_POINT5_G -> 5
                            CellularGeneration.FOUR_G -> 7
                            else -> 8
                        }
                    }
                    CellularGeneration.THREE_G, CellularGeneration.THREE_POINT5_G -> {
                        getStateFrom3g(newNetworkGeneration)
                    }
                    CellularGeneration.FOUR_G -> {
                        when (newNetworkGeneration) {
                            CellularGeneration.TWO_G -> 12
                            CellularGeneration.THREE_G, CellularGeneration.THREE_POINT5_G -> 11
                            // 4G to 4G keeps the previous code.
                            CellularGeneration.FOUR_G -> {
                                generation
                            }
                            else -> 8
                        }
                    }
                    else -> 8
                }
            }

            // Stored so the next call compares against these readings.
            networkState = newNetworkConnectionType
            networkType = newCurrentNetworkType
            generation = newState
            newState
        }
    }

    fun checkIdGenerated() {
        // error throws IllegalStateException while generation still holds the sentinel set by the
        // sequential constructors.
        if (generation == Int.MIN_VALUE) {
            error("generateNewId() must be called before retrieving ids.")
        }
    }
}
