/*
 * Stores each telephony display-info or service-state change in the monitor's component hub, then
 * calls SignalMonitor.dispatch with a code; nothing is stored or sent while the hub is null.
 */
package signal

import android.telephony.ServiceState
import android.telephony.TelephonyDisplayInfo
import app.trigger.TelephonyInfoHolder
import app.videoplayer.SignalMonitor
import com.raltatia.sdk.common.measurements.base.NrState

/** Keeps the display info and service state in the monitor's holder and reports 4G or 5G again. */
@Suppress("DEPRECATION")
class PhoneStateListener(private val monitor: SignalMonitor) : android.telephony.PhoneStateListener() {
    override fun onDisplayInfoChanged(displayInfo: TelephonyDisplayInfo) {
        val hub = monitor.componentHub ?: return
        (hub.primary as TelephonyInfoHolder).displayInfo = displayInfo
        // Override types 5, 3 and 4 give codes 9, 10 and 11; any other type gives 5.
        SignalMonitor.dispatch(monitor, when (displayInfo.overrideNetworkType) {
            5 -> 9
            3 -> 10
            4 -> 11
            else -> 5
        })
    }

    override fun onServiceStateChanged(serviceState: ServiceState) {
        val hub = monitor.componentHub ?: return
        (hub.primary as TelephonyInfoHolder).serviceState = serviceState
        // Gives 9 only when the hub's NR state equals NrState.CONNECTED's value, else 5.
        SignalMonitor.dispatch(monitor, if (hub.nrState == NrState.CONNECTED.value) 9 else 5)
    }
}
