package l0

import android.content.Context
import androidx.fragment.app.Fragment

/** Permission helper bound to a fragment: its context, the rationale check and the request. */
class PermissionHelper(val fragment: Fragment) {
    fun context(): Context = fragment.requireContext()

    /** Whether the system asks to explain the permission before requesting it again. */
    fun shouldShowRationale(permission: String): Boolean = fragment.shouldShowRequestPermissionRationale(permission)

    @Suppress("DEPRECATION")
    fun requestPermissions(permissions: Array<String>, requestCode: Int) = fragment.requestPermissions(permissions, requestCode)

    companion object {
        @JvmStatic
        fun of(fragment: Fragment) = PermissionHelper(fragment)
    }
}
