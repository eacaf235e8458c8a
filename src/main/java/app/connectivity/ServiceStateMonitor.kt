package app.connectivity

import android.net.ConnectivityManager
import android.telephony.ServiceState
import app.trigger.TelephonyInfoHolder

/**
 * Keeps the latest service state in the telephony holder; NetworkCallbackAdapter(this, 1) hands
 * it on again when the default network's capabilities change (the role of the speed test's
 * app.connectivity.NetworkStateMonitor).
 */
class ServiceStateMonitor(val connectivityManager: ConnectivityManager?, val holder: TelephonyInfoHolder) {
    var serviceState: ServiceState? = null

    companion object {
        @JvmStatic
        fun updateFromServiceState(owner: ServiceStateMonitor, serviceState: ServiceState) {
            owner.serviceState = serviceState
            owner.holder.serviceState = serviceState
        }
    }
}
