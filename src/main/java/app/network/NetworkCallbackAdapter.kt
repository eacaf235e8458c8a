/*
 * Relays ConnectivityManager callbacks to its owner, whose type the mode decides and which each
 * handler casts before use. For a NetworkStateMonitor, network availability and loss reach its
 * network listeners and queue CONNECTIVITY_STATE_UPDATED on every connectivity listener's event
 * sink, while capability changes reach its capability listeners. For a ServiceStateMonitor, only
 * capability changes do any work, rebuilding its state from the stored service state.
 */
package app.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.connection.NetworkEvent
import app.connectivity.ServiceStateMonitor

// Mode 0 forwards callbacks to a NetworkStateMonitor; any other mode refreshes a ServiceStateMonitor.
class NetworkCallbackAdapter(private val owner: Any, private val mode: Int) : ConnectivityManager.NetworkCallback() {
    fun notifyListeners(network: Network) {
            // Each list is locked on the same object that NetworkStateMonitor locks when adding or
            // removing, so membership cannot change mid-loop. The two locks are taken one after
            // another, never nested.
            synchronized((owner as NetworkStateMonitor).networkListeners) {
                for (networkListener in owner.networkListeners) {
                    networkListener.onNetworkChanged(network)
                }
            }
            synchronized(owner.connectivityListeners) {
                for (connectivityListener in owner.connectivityListeners) {
                    connectivityListener.eventSink.submit(NetworkEvent.CONNECTIVITY_STATE_UPDATED)
                }
            }
    }

    /**
     * In any mode other than 0, availability and loss change nothing beyond the base class.
     */
    override fun onAvailable(network: Network) {
        when (mode) {
            0 -> {
                super.onAvailable(network)
                notifyListeners(network)

            }
            else -> super.onAvailable(network)
        }
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        when (mode) {
            0 -> {
                super.onCapabilitiesChanged(network, networkCapabilities)
                synchronized((owner as NetworkStateMonitor).capabilityListeners) {
                    val iterator =
                        owner.capabilityListeners
                            .iterator()
                    while (iterator.hasNext()) {
                        iterator.next()
                            .onCapabilitiesChanged(network, networkCapabilities)
                    }
                }

            }
            else -> {
                network.toString()
                networkCapabilities.toString()
                super.onCapabilitiesChanged(network, networkCapabilities)

                val connectivityManager = (owner as ServiceStateMonitor).connectivityManager
                // Skips the refresh when the manager is null or no longer reports info for this
                // network.
                if (null != connectivityManager?.getNetworkInfo(network)) {
                    val serviceState = owner.serviceState
                    // A missing stored service state also skips the refresh.
                    if (serviceState != null) {
                        ServiceStateMonitor.updateFromServiceState(
                            owner,
                            serviceState
                        )
                    }
                }

            }
        }
    }
        override fun onLost(network: Network) {
        when (mode) {
            0 -> {
                super.onLost(network)
                notifyListeners(network)

            }
            else -> super.onLost(network)
        }
    }
}
