// Stand-in for the camera types of play-services-maps, which is not served.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

/** A camera move: a new target and, where given, a new zoom. */
class CameraUpdate internal constructor(val target: LatLng?, val zoom: Float?)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)

    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)

    @JvmStatic
    fun zoomTo(zoom: Float) = CameraUpdate(null, zoom)
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class UiSettings {
    var isMyLocationButtonEnabled = true
    var isZoomControlsEnabled = true
    var isRotateGesturesEnabled = true
}
