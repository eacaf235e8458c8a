package kf

/** Receives the outcome of a permission request: the denied permissions and the granted ones. */
interface PermissionCallbacks {
    fun onPermissionsDenied(requestCode: Int, perms: List<String>)
    fun onPermissionsGranted(requestCode: Int, permissions: ArrayList<String>)
}
