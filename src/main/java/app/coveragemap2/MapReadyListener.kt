/*
 * Sets up a ready Google map for one of two screens chosen by kind: 0 for the coverage map
 * fragment and any other value for the map view fragment. owner is cast to match, so a mismatched
 * pair throws ClassCastException. Both paths store the map on their owner, apply the raw map
 * style, turn off the my-location and zoom buttons, enable the location layer only with
 * permission, and place the camera at the default location. The coverage path takes zoom limits
 * from the app config and listens for camera idle. The other path turns off rotation, handles
 * marker taps and tells its view model the map is ready.
 */
package app.coveragemap2

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MapStyleOptions

import io.sentry.DiContainer

import app.maps.GoogleMapManager
import app.maps.MarkerClickHandler

import app.mapview.MapViewFragment

import app.mvvm.BaseFragment

import meteor.test.and.grade.internet.connection.speed.R

class MapReadyListener(
    val owner: BaseFragment<*, *, *>,
    val kind: Int
) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        when (kind) {
            0 -> {
                val fragment = owner as CoverageMapFragment
                fragment.map = googleMap
                val map = fragment.map
                val zoomSettings = fragment.appConfig.getCoverageConfig()
                fragment.zoomLevel = zoomSettings.defaultZoom
                val minZoom = zoomSettings.minZoom
                val maxZoom = zoomSettings.maxZoom
                val context = fragment.context
                // Without a context no style is loaded, and null is passed to setMapStyle instead.
                map.setMapStyle(if (context != null) MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style) else null)
                map.setMinZoomPreference(minZoom)
                map.setMaxZoomPreference(maxZoom)
                map.uiSettings.isMyLocationButtonEnabled = false
                map.uiSettings.isZoomControlsEnabled = false
                if (fragment.permissionChecker.hasLocationPermission()) {
                    // The Maps SDK throws a SecurityException if the location layer is enabled
                    // without location permission.
                    map.isMyLocationEnabled = true
                }
                // The fragment itself receives camera idle events.
                map.setOnCameraIdleListener(fragment)
                // The camera animates to the default location at the configured default zoom,
                // while the other branch moves there instantly.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(GoogleMapManager.DEFAULT_LOCATION, fragment.zoomLevel))
            }
            else -> {
                val fragment = owner as MapViewFragment
                val mapManager = fragment.mapManager
                // The manager gets the map first, because the styling and camera steps below go
                // through mapManager.map.
                mapManager.map = googleMap
                googleMap.uiSettings.isRotateGesturesEnabled = false
                googleMap.setOnMarkerClickListener(MarkerClickHandler())

                val options = MapStyleOptions.loadRawResourceStyle(fragment.requireContext(), R.raw.map_style)
                val styledMap = mapManager.map
                if (styledMap != null) {
                    // A styling failure is reported rather than thrown, so setup still goes on to
                    // the camera and UI settings.
                    try {
                        styledMap.setMapStyle(options)
                    } catch (e: Exception) {
                        DiContainer.reportError(e, "GoogleMapManager")
                    }
                }
                // This branch uses a fixed zoom of 12 instead of a configured value.
                mapManager.map?.moveCamera(CameraUpdateFactory.newLatLngZoom(GoogleMapManager.DEFAULT_LOCATION, 12.0f))

                val uiSettings = googleMap.uiSettings
                uiSettings.isMyLocationButtonEnabled = false
                uiSettings.isZoomControlsEnabled = false
                if (fragment.locationPermissionChecker.hasLocationPermission()) {
                    googleMap.isMyLocationEnabled = true
                }
                val viewModel = fragment.getViewModel()
                // Readiness is marked only after the map is stored, styled and positioned, and
                // before the view model's onMapReady runs.
                viewModel.mapStatus.markReady()
                viewModel.onMapReady()
            }
        }
    }
}
