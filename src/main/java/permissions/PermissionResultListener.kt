package permissions

/** Told which of the permissions asked for with a request code were granted and which denied. */
interface PermissionResultListener {
    fun onPermissionsGranted(requestCode: Int, perms: ArrayList<String>)
    fun onPermissionsDenied(requestCode: Int, perms: List<String>)
}
