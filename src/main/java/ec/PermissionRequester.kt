/*
 * Runs runtime-permission requests. request drops null names and, when all permissions are already
 * held, reports them granted without asking. Otherwise it asks the system, showing a rationale
 * dialog first when any permission calls for one. dispatchResults sorts the system's answer into
 * granted and denied lists for the receiver.
 */
package ec

import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import app.util.PermissionUtils
import kf.PermissionCallbacks
import kf.PermissionRequest

/** Runtime-permission requests: ask (with a rationale first where the system wants one) and dispatch the results. */
object PermissionRequester {
    @JvmStatic
    fun request(request: PermissionRequest) {
        val perms = request.perms.filterNotNull().toTypedArray()
        val helper = request.helper
        // When the permissions are already held, the fragment is told directly if it implements
        // PermissionCallbacks, and no system request is made.
        if (PermissionUtils.hasPermissions(helper.context(), *perms)) {
            (helper.fragment as? PermissionCallbacks)?.onPermissionsGranted(request.requestCode, ArrayList(perms.toList()))
            return
        }
        if (perms.any { helper.shouldShowRationale(it) }) {
            // The positive button asks the system, while the negative button reports every
            // permission as denied without asking.
            AlertDialog.Builder(helper.context(), request.theme)
                .setMessage(request.rationale)
                .setPositiveButton(request.positiveLabel) { _, _ -> helper.requestPermissions(perms, request.requestCode) }
                .setNegativeButton(request.negativeLabel) { _, _ -> (helper.fragment as? PermissionCallbacks)?.onPermissionsDenied(request.requestCode, perms.toList()) }
                .show()
        } else {
            helper.requestPermissions(perms, request.requestCode)
        }
    }

    /** Splits the results into granted and denied and hands them to the receiver. */
    @JvmStatic
    fun dispatchResults(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, receiver: Any) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        // A permission with no matching entry in grantResults counts as denied.
        permissions.forEachIndexed { i, p ->
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(p) else denied.add(p)
        }
        // A receiver without PermissionCallbacks gets nothing, and an empty list triggers no
        // callback.
        val callbacks = receiver as? PermissionCallbacks ?: return
        if (granted.isNotEmpty()) callbacks.onPermissionsGranted(requestCode, granted)
        if (denied.isNotEmpty()) callbacks.onPermissionsDenied(requestCode, denied)
    }
}
