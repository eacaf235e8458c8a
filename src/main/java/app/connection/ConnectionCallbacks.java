/*
 * Declares add and remove registration methods for three listener kinds: capabilities, network and
 * connectivity listeners. Each add method has a matching remove method that takes the same
 * listener type.
 */
package app.connection;

import app.core2.ConnectivityListener;

import app.listeners.CapabilitiesListener;
import app.listeners.NetworkListener;

public interface ConnectionCallbacks {
    void addCapabilitiesListener(CapabilitiesListener capabilitiesListener);

    void addNetworkListener(NetworkListener networkListener);

    void removeNetworkListener(NetworkListener networkListener);

    void addConnectivityListener(ConnectivityListener connectivityListener);

    void removeConnectivityListener(ConnectivityListener connectivityListener);

    void removeCapabilitiesListener(CapabilitiesListener capabilitiesListener);
}
