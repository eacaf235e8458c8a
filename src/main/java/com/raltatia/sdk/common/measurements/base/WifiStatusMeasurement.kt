package com.raltatia.sdk.common.measurements.base

import android.net.wifi.WifiManager

/** The Wi-Fi network the device is on. */
class WifiStatusMeasurement(private val wifiManager: WifiManager) {
    /** The SSID without its quotes; null when unknown (no network, or no location permission). */
    fun ssid(): String? {
        val ssid = wifiManager.connectionInfo?.ssid ?: return null
        if (ssid == WifiManager.UNKNOWN_SSID) return null
        return ssid.removeSurrounding("\"")
    }
}
