/*
 * On every display-info change, reports 10 to the reporter when the override is NR NSA, NR NSA
 * mmWave or NR advanced, and 5 otherwise; the reporter stores the type and calls its listener.
 */
package networktype

import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo

/** Tells a 4G network that shows as 5G NSA (display override) from plain 4G. */
class TelephonyCallbackAdapter(private val reporter: NetworkTypeReporter) : TelephonyCallback(),
    TelephonyCallback.DisplayInfoListener {
    override fun onDisplayInfoChanged(displayInfo: TelephonyDisplayInfo) {
        val override = displayInfo.overrideNetworkType
        val nr = override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
            override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE ||
            override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED
        NetworkTypeReporter.report(if (nr) 10 else 5, reporter)
    }
}
