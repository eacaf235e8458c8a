package app.trigger

import android.telephony.ServiceState
import android.telephony.TelephonyDisplayInfo

/** The latest telephony state the listeners have seen. */
class TelephonyInfoHolder {
    var displayInfo: TelephonyDisplayInfo? = null
    var serviceState: ServiceState? = null
}
