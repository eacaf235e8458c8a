/*
 * Enumerates five network update kinds covering cellular, Wi-Fi and connectivity state.
 */
package app.connection;

public enum NetworkEvent {
    CELLULAR_CONNECTED_STATE_UPDATED,
    WIFI_CONNECTED_STATE_UPDATED,
    WIFI_ON_OFF,
    CONNECTIVITY_STATE_UPDATED,
    CONNECTIVITY_CHANGE_UPDATED
}
