package app.maps

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/** Marker taps: the default behaviour (info window, camera move) is kept. */
class MarkerClickHandler : GoogleMap.OnMarkerClickListener {
    override fun onMarkerClick(marker: Marker): Boolean = false
}
