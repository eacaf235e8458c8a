package app.coveragemap

import android.Manifest
import android.content.Context
import android.location.Location
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.coveragedata.CoverageRepository
import app.mapdata.CityItem
import app.mvvm.ActionState
import app.mvvm.BaseViewModel
import app.mvvm.MapOverlayCallbacks
import app.network.state.FilterSettings
import app.network.state.NetworkQueryParams
import app.permission.LocationPermissionChecker
import io.sentry.DiContainer
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import remoteconfig.RemoteConfigRepository
import java.io.IOException
import com.squareup.moshi.JsonDataException

/**
 * The coverage map's view model: the operators of the map's viewport (from the coverage server),
 * the operator and network-type filter, the city list, and the location cards and permission
 * steps.
 */
class CoverageMapPresenter(
    private val context: Context,
    val coverageRepository: CoverageRepository,
    private val remoteConfig: RemoteConfigRepository,
    private val permissionChecker: LocationPermissionChecker
) : BaseViewModel() {

    private val main = Handler(Looper.getMainLooper())
    val locationServices = LocationServices(context)
    val networkFilterAccess = NetworkFilterAccess(this)
    val uiState = CoverageMapUiState()
    val filterSettings = FilterSettings(has5G = remoteConfig.getCoverageConfig().show5G)

    /** The operators of the viewport, "all operators" (networkId 0) first; empty until loaded. */
    @Volatile
    var operatorNetworks: List<OperatorNetwork> = emptyList()
    var pendingRefresh = false
    var isPaused = false
    var locationRequested = false

    /** The map, handed over by the fragment once its view exists. */
    var mapOverlayCallbacks: MapOverlayCallbacks? = null
    private var lastQuery: NetworkQueryParams? = null
    private var query: Job? = null
    private var backgroundDialogShown = false

    override fun initialize(context: Context) {
        updateLabels()
        setViewState(FilterSettingsState(filterSettings))
    }

    override fun onViewDestroyed() {
        mapOverlayCallbacks = null
    }

    fun updateState(state: CoverageMapViewState) = setViewState(state)

    fun showState(state: CoverageMapViewState) = setViewState(state)

    /** A state set from a worker thread. */
    fun postState(state: CoverageMapViewState) {
        main.post { setViewState(state) }
    }

    fun onActionRequested(action: CoverageMapAction) = sendAction(action)

    /**
     * The screen's buttons send these actions; the ones the screen has no step for become the
     * steps they stand for: locate-me (REQUEST_LOCATION, MOVE_TO_LOCATION) moves to the device's
     * location or asks for permission first, the no-permission card's button (SHARE) asks for
     * permission, the background card's "learn how" (LEGEND) opens the background dialog, whose
     * dismiss (INFO) closes it and whose "I'm in" (REQUEST_LOCATION while it is shown) asks for
     * background location.
     */
    override fun sendAction(actionState: ActionState) {
        val action = when (actionState) {
            CoverageMapActionType.REQUEST_LOCATION, CoverageMapActionType.MOVE_TO_LOCATION -> when {
                backgroundDialogShown -> CoverageMapActionType.REQUEST_BACKGROUND_LOCATION
                !permissionChecker.hasLocationPermission() -> CoverageMapActionType.REQUEST_FINE_LOCATION
                else -> {
                    main.post { moveToDeviceLocation() }
                    return
                }
            }
            CoverageMapActionType.SHARE -> CoverageMapActionType.REQUEST_FINE_LOCATION
            CoverageMapActionType.LEGEND -> CoverageMapActionType.SHOW_BACKGROUND_DIALOG
            CoverageMapActionType.INFO -> CoverageMapActionType.DISMISS_BACKGROUND_DIALOG
            else -> actionState
        }
        when (action) {
            CoverageMapActionType.SHOW_BACKGROUND_DIALOG -> backgroundDialogShown = true
            CoverageMapActionType.DISMISS_BACKGROUND_DIALOG, CoverageMapActionType.REQUEST_BACKGROUND_LOCATION,
            CoverageMapActionType.OPEN_APP_SETTINGS_AND_DISMISS -> backgroundDialogShown = false
        }
        super.sendAction(action)
    }

    /** Which location card is due: no permission, location off, background location missing, or none. */
    fun computeLocationBannerState(): LocationBannerState? = when {
        !permissionChecker.hasLocationPermission() -> NoPermissionBanner
        !locationServices.isLocationEnabled() -> LocationDisabled()
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            !permissionChecker.hasPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION) -> BackgroundLocationNeeded()
        else -> null
    }

    /** Permission granted: the cards are recomputed, the map goes to the device, the networks follow. */
    fun onLocationGranted() {
        uiState.locationBannerState = computeLocationBannerState()
        uiState.location = locationServices.lastLocation()
        updateState(LocationStateUpdate(uiState))
        uiState.location = null
        pendingRefresh = true
        mapOverlayCallbacks?.refreshTileOverlay() ?: refreshNetworks()
    }

    private fun moveToDeviceLocation() {
        val location = locationServices.lastLocation() ?: return
        uiState.location = location
        updateState(LocationStateUpdate(uiState))
        uiState.location = null
    }

    /** Refresh of the last viewport's networks (or, before the first, once there is one). */
    fun refresh() = refreshNetworks()

    fun refreshNetworks() {
        val last = lastQuery
        if (last == null) pendingRefresh = true else refreshNetworks(last)
    }

    /** The operators of the viewport are fetched; the tiles follow when they change. */
    fun refreshNetworks(params: NetworkQueryParams) {
        lastQuery = params
        pendingRefresh = false
        query?.cancel()
        query = scope.launch {
            val operators = try {
                coverageRepository.getOperators(params)
            } catch (e: IOException) {
                DiContainer.reportError(e, "CoverageMapPresenter")
                return@launch
            } catch (e: JsonDataException) {
                DiContainer.reportError(e, "CoverageMapPresenter")
                return@launch
            }
            // An answer for a viewport the map has left meanwhile is dropped.
            main.post { if (lastQuery == params) onOperatorsLoaded(operators) }
        }
    }

    private fun onOperatorsLoaded(operators: List<OperatorNetwork>) {
        val previous = operatorNetworks
        operatorNetworks = if (operators.isEmpty()) emptyList()
        else listOf(OperatorNetwork(0, context.getString(R.string.coverage_all_operators))) + operators
        when {
            operators.isEmpty() -> mapOverlayCallbacks?.clearMapOverlays()
            filterSettings.networkId != 0 && operators.none { it.networkId == filterSettings.networkId } -> {
                // The chosen operator has no coverage here: back to all operators.
                filterSettings.networkId = 0
                applyFilters()
            }
            previous.isEmpty() -> mapOverlayCallbacks?.refreshTileOverlay()
        }
    }

    /** The filter dialog changed the settings: labels and tiles follow. */
    fun applyFilters() {
        updateLabels()
        setViewState(FilterSettingsState(filterSettings))
    }

    fun onCitySelected(city: CityItem) {
        val location = Location("search").apply {
            latitude = city.latitude
            longitude = city.longitude
        }
        setViewState(NetworkRefreshAction(PlaceParams(location)))
    }

    private fun updateLabels() {
        val operator = operatorNetworks.firstOrNull { it.networkId == filterSettings.networkId }
        filterSettings.operatorLabel = if (operator == null || operator.networkId == 0)
            context.getString(R.string.coverage_all_operators) else operator.name
        val types = ArrayList<String>()
        if (filterSettings.has2G3G) types.add(context.getString(R.string.coverage_type_2g3g))
        if (filterSettings.has4G) types.add(context.getString(R.string.coverage_type_4g))
        if (filterSettings.has5G && remoteConfig.getCoverageConfig().show5G) types.add(context.getString(R.string.coverage_type_5g))
        filterSettings.networkTypeLabel = types.joinToString(", ")
    }
}
