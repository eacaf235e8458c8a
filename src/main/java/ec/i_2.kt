package ec

import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import app.util.PermissionUtils
import kf.c_2
import kf.d_2

/** Runtime-permission requests: ask (with a rationale first where the system wants one) and dispatch the results. */
object i_2 {
    @JvmStatic
    fun l(request: d_2) {
        val perms = request.perms.filterNotNull().toTypedArray()
        val helper = request.helper
        if (PermissionUtils.hasPermissions(helper.j(), *perms)) {
            (helper.fragment as? c_2)?.o(request.requestCode, ArrayList(perms.toList()))
            return
        }
        if (perms.any { helper.n(it) }) {
            AlertDialog.Builder(helper.j(), request.theme)
                .setMessage(request.rationale)
                .setPositiveButton(request.positiveLabel) { _, _ -> helper.requestPermissions(perms, request.requestCode) }
                .setNegativeButton(request.negativeLabel) { _, _ -> (helper.fragment as? c_2)?.f(request.requestCode, perms.toList()) }
                .show()
        } else {
            helper.requestPermissions(perms, request.requestCode)
        }
    }

    /** Splits the results into granted and denied and hands them to the receiver. */
    @JvmStatic
    fun j(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, receiver: Any) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        permissions.forEachIndexed { i, p ->
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(p) else denied.add(p)
        }
        val callbacks = receiver as? c_2 ?: return
        if (granted.isNotEmpty()) callbacks.o(requestCode, granted)
        if (denied.isNotEmpty()) callbacks.f(requestCode, denied)
    }
}
