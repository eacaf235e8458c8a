package app.dialog

/** Shows the location-permission dialog. */
interface PermissionDialogCallback {
    fun showLocationPermissionDialog()
}
