package app.maps

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

/** Holds the map of a map screen. */
class GoogleMapManager {
    var map: GoogleMap? = null

    companion object {
        /** Where the map opens: central London. */
        @JvmField
        val DEFAULT_LOCATION = LatLng(51.5074, -0.1278)
    }
}
