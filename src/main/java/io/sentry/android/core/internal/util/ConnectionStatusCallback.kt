/*
 * Forwards network-callback events to a connection-status observer. On availability, loss and
 * unavailability alike, it ignores the event's network, asks the provider for its current status
 * and hands that to the observer, so the observer gets the provider's own reading each time.
 */
package io.sentry.android.core.internal.util

import android.net.ConnectivityManager
import android.net.Network
import app.core.ConnectivityMonitor
import io.sentry.IConnectionStatusProvider.IConnectionStatusObserver

/** Network callback that tells [observer] the provider's connection status whenever it may change. */
class ConnectionStatusCallback(
    private val provider: ConnectivityMonitor,
    private val observer: IConnectionStatusObserver
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        observer.onConnectionStatusChanged(provider.getConnectionStatus())
    }

    override fun onLost(network: Network) {
        observer.onConnectionStatusChanged(provider.getConnectionStatus())
    }

    override fun onUnavailable() {
        observer.onConnectionStatusChanged(provider.getConnectionStatus())
    }
}
