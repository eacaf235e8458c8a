package app.mapview

import app.di.inject
import app.maps.GoogleMapManager
import app.mvvm.ActionState
import app.mvvm.BaseFragment
import app.mvvm.ViewState
import app.permission.LocationPermissionChecker

/** A map screen other than the coverage map (MapReadyListener kind 1). */
abstract class MapViewFragment : BaseFragment<MapViewModel, ViewState, ActionState>() {
    val mapManager: GoogleMapManager by inject()
    val locationPermissionChecker: LocationPermissionChecker by inject()
}
