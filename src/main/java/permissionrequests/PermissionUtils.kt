package permissionrequests

import android.content.pm.PackageManager
import permissions.PermissionResultListener

object PermissionUtils {
    /** Splits a permission request's result into granted and denied ones, telling [listener] of each non-empty group. */
    @JvmStatic
    fun handleResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray, listener: PermissionResultListener) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        for (i in permissions.indices) {
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(permissions[i]) else denied.add(permissions[i])
        }
        if (granted.isNotEmpty()) listener.onPermissionsGranted(requestCode, granted)
        if (denied.isNotEmpty()) listener.onPermissionsDenied(requestCode, denied)
    }
}
