/*
 * Keeps three listener lists and holds one default-network callback with ConnectivityManager only
 * while some list is non-empty. The add methods register it when the first listener arrives, and
 * the remove methods unregister it when the last one leaves. The callback is a mode-0
 * NetworkCallbackAdapter that iterates these public lists directly under their own locks. Both
 * registration steps give up silently without ACCESS_NETWORK_STATE and ignore exceptions from the
 * system.
 */
package app.network

import android.Manifest
import android.net.ConnectivityManager
import app.connection.ConnectionCallbacks
import app.core2.ConnectivityListener
import app.listeners.CapabilitiesListener
import app.listeners.NetworkListener
import app.permission.PermissionChecker
import java.util.ArrayList

internal class NetworkStateMonitor(
    private val connectivityManager: ConnectivityManager,
    private val permissionChecker: PermissionChecker,
) : ConnectionCallbacks {

    /**
     * Each list is guarded by its own monitor, and the adapter locks the same lists while
     * notifying. Adding and removing also hold this monitor's lock first, so no two of them wait
     * on each other's list in hasNoListeners.
     */
    val capabilityListeners = ArrayList<CapabilitiesListener>()
    val networkListeners = ArrayList<NetworkListener>()
    val connectivityListeners = ArrayList<ConnectivityListener>()
    /**
     * One instance for the monitor's lifetime, so unregisterCallback hands ConnectivityManager the
     * same object that was registered.
     */
    private val defaultCallback: ConnectivityManager.NetworkCallback = NetworkCallbackAdapter(this,0)

    @Synchronized
    override fun removeNetworkListener(listener: NetworkListener) {
        synchronized(networkListeners) {
            val oldValue = hasNoListeners()
            networkListeners.remove(listener)
            // Unregisters only on a change to empty. Example: with one network listener and two
            // empty lists, old is false and new is true, so it unregisters. Removing an absent
            // listener leaves both values equal and does nothing.
            if (hasNoListeners() != oldValue && hasNoListeners()) {
                unregisterCallback()
            }
        }
    }

    @Synchronized
    override fun addCapabilitiesListener(listener: CapabilitiesListener) {
        synchronized(capabilityListeners) {
            // A listener already present is ignored, so one removal undoes any number of adds.
            if (!capabilityListeners.contains(listener)) {
                // Checked before the add, so this is true only for the first listener across all
                // three lists.
                if (hasNoListeners()) {
                    registerCallback()
                }
                capabilityListeners.add(listener)
            }
        }
    }

    @Synchronized
    override fun addNetworkListener(listener: NetworkListener) {
        synchronized(networkListeners) {
            if (!networkListeners.contains(listener)) {
                if (hasNoListeners()) {
                    registerCallback()
                }
                networkListeners.add(listener)
            }
        }
    }

    @Synchronized
    override fun addConnectivityListener(listener: ConnectivityListener) {
        synchronized(connectivityListeners) {
            if (!connectivityListeners.contains(listener)) {
                if (hasNoListeners()) {
                    registerCallback()
                }
                connectivityListeners.add(listener)
            }
        }
    }

    /**
     * Takes each list's lock briefly in turn; the lock of the caller's own list is reentrant, so
     * taking it again here does not block.
     */
    private fun hasNoListeners(): Boolean {
        val hasNoCapabilityListeners = synchronized(capabilityListeners) {
            capabilityListeners.isEmpty()
        }
        val hasNoNetworkListeners = synchronized(networkListeners) {
            networkListeners.isEmpty()
        }
        val hasNoConnectivityListeners = synchronized(connectivityListeners) {
            connectivityListeners.isEmpty()
        }

        return hasNoCapabilityListeners && hasNoNetworkListeners && hasNoConnectivityListeners
    }

    fun registerCallback() {
        // Without the permission nothing is registered, yet the caller still adds its listener.
        if (!permissionChecker.hasPermissions(Manifest.permission.ACCESS_NETWORK_STATE)) return

        try {
            this.connectivityManager.registerDefaultNetworkCallback(defaultCallback)
        } catch (ignored: Exception) {
        }
    }

    fun unregisterCallback() {
        if (!permissionChecker.hasPermissions(Manifest.permission.ACCESS_NETWORK_STATE)) return

        try {
            this.connectivityManager.unregisterNetworkCallback(defaultCallback)
        } catch (ignored: Exception) {
        }
    }

    @Synchronized
    override fun removeCapabilitiesListener(listener: CapabilitiesListener) {
        synchronized(capabilityListeners) {
            val oldValue = hasNoListeners()
            capabilityListeners.remove(listener)
            if (hasNoListeners() != oldValue && hasNoListeners()) {
                unregisterCallback()
            }
        }
    }

    @Synchronized
    override fun removeConnectivityListener(listener: ConnectivityListener) {
        synchronized(connectivityListeners) {
            val oldValue = hasNoListeners()
            connectivityListeners.remove(listener)
            if (hasNoListeners() != oldValue && hasNoListeners()) {
                unregisterCallback()
            }
        }
    }
}
