/*
 * Mutable holder pairing a WifiManager with signal and time fields, where lastScanTime alone
 * starts at -1.
 */
package app.core2

import android.net.wifi.WifiManager

class WifiMonitor(val wifiManager: WifiManager) {
    var timestamp: Long = 0
    var signalLevel: Double = 0.0
    var signalQuality: Double = 0.0
    var lastScanTime: Long = -1
}
