package app.listeners

import android.net.Network
import android.net.NetworkCapabilities

/** Told when the default network becomes available or is lost. */
interface NetworkListener {
    fun onNetworkChanged(network: Network)
}

/** Told when the default network's capabilities change. */
interface CapabilitiesListener {
    fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities)
}
