package app.connection;

import app.core2.ConnectivityListener;

import network.CapabilitiesListener;
import network.NetworkListener;

/**
 * Callbacks come in pairs by argument type: capabilities, network and connectivity listeners.
 */
public interface ConnectionCallbacks {
    void onRadioStatusR(CapabilitiesListener capabilitiesListener);

    void onDeviceStatusD(NetworkListener networkListener);

    void onDeviceStatusS(NetworkListener networkListener);

    void onNetworkInfoO(ConnectivityListener connectivityListener);

    void onNetworkInfoY(ConnectivityListener connectivityListener);

    void onRadioStatusL(CapabilitiesListener capabilitiesListener);
}
