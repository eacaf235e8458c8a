/*
 * Turns the location dialog's main button into either a runtime permission request or a jump to
 * the app's system settings page, closing the dialog first in both cases.
 */
package app.speedtest

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import app.receivers.OverflowMenuController

/** The location dialog's main button: asks for location (request code 1), or with [openSettings] opens the app's settings. */
class PermissionRequestClickListener(val controller: OverflowMenuController, val openSettings: Boolean) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The controller's owner must be the speed-test fragment; any other owner makes this cast
        // throw.
        val fragment = controller.owner as SpeedTestFragment
        fragment.dialogManager?.dismiss()
        if (openSettings) {
            val context = fragment.requireContext()
            fragment.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
        } else {
            fragment.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1)
        }
    }
}
