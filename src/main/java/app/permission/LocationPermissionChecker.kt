/*
 * Reports whether the app holds location permission by delegating each permission check to
 * PermissionUtils with the stored context.
 */
package app.permission

import android.Manifest
import android.content.Context
import app.device.DeviceSdk
import app.util.PermissionUtils

class LocationPermissionChecker(
    val context: Context,
    val deviceSdk: DeviceSdk
) {
    /**
     * True when either fine or coarse location is granted; the infix `or` evaluates both checks
     * and does not short-circuit.
     */
    fun hasLocationPermission(): Boolean =
        hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION) or
                hasPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun hasPermissions(vararg perms: String): Boolean = PermissionUtils.hasPermissions(context, *perms)
}
