package app.connectivity

import android.content.Context
import android.location.LocationManager

/** Whether location is on, checked again on each location-settings broadcast (AppBroadcastReceiver kind 8). */
class LocationSettingsMonitor(private val context: Context, private val listener: ((Boolean) -> Unit)? = null) {
    @Volatile var locationEnabled: Boolean? = null
        private set

    fun checkLocationSettings() {
        val enabled = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled
        locationEnabled = enabled
        listener?.invoke(enabled)
    }

    companion object {
        /** The request code of the screen that asks to turn location on. */
        const val REQUEST_CODE = 1001
    }
}
