package l0

import android.content.Context
import androidx.fragment.app.Fragment

/** Permission helper bound to a fragment: its context, the rationale check and the request. */
class k_2(val fragment: Fragment) {
    fun j(): Context = fragment.requireContext()

    /** Whether the system asks to explain the permission before requesting it again. */
    fun n(permission: String): Boolean = fragment.shouldShowRequestPermissionRationale(permission)

    @Suppress("DEPRECATION")
    fun requestPermissions(permissions: Array<String>, requestCode: Int) = fragment.requestPermissions(permissions, requestCode)

    companion object {
        @JvmStatic
        fun l(fragment: Fragment) = k_2(fragment)
    }
}
