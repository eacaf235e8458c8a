/*
 * Returns the telephony network type, using dataNetworkType on Android N and later and the
 * deprecated networkType before that.
 */
package com.raltatia.sdk.common.measurements.base

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import app.device.DeviceSdk

/** Reads the cellular network's facts that need READ_PHONE_STATE, giving UNKNOWN without it. */
class NetworkTypeReader(val deviceSdk: DeviceSdk) {
    fun networkType(context: android.content.Context, telephony: TelephonyManager): Int {
        // Without the permission, the method returns UNKNOWN and never touches TelephonyManager.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN
        }
        return try {
            if (deviceSdk.sdkInt >= Build.VERSION_CODES.N) telephony.dataNetworkType else @Suppress("DEPRECATION") telephony.networkType
        } catch (e: SecurityException) {
            TelephonyManager.NETWORK_TYPE_UNKNOWN
        }
    }
}
