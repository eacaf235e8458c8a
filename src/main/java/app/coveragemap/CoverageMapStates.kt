package app.coveragemap

import android.location.Location
import app.mapdata.CityItem
import app.mvvm.ActionState
import app.mvvm.ViewState
import app.network.state.FilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

/** The states the coverage map shows. */
sealed class CoverageMapViewState : ViewState

/** The cities the search offers. */
class SearchResultsState(val results: Collection<CityItem>) : CoverageMapViewState()

/** Move the map to a place (a picked city) and bring the search controls back. */
class NetworkRefreshAction(val params: PlaceParams) : CoverageMapViewState()

/** A place to move the map to. */
class PlaceParams(val location: Location)

/** The last network type may not be unchecked. */
object UnselectedNetworkTypeState : CoverageMapViewState()

/** The location cards and, where set, a location to move to and filter settings to apply. */
class LocationStateUpdate(val uiState: CoverageMapUiState) : CoverageMapViewState()

/** The filter has changed: labels and tiles follow it. */
class FilterSettingsState(val filterSettings: FilterSettings) : CoverageMapViewState()

class CoverageMapUiState(
    var locationBannerState: LocationBannerState? = null,
    var location: Location? = null,
    var filterSettings: FilterSettings? = null
)

/** Which location card the map shows. */
abstract class LocationBannerState

/** No location permission: the no-permission card. */
object NoPermissionBanner : LocationBannerState()

/** Permission, but location is off: the location-disabled card. */
class LocationDisabled : LocationBannerState()

/** Foreground permission only: the background-location card. */
class BackgroundLocationNeeded : LocationBannerState()

/** The actions the coverage map carries out. */
open class CoverageMapAction(val name: String) : ActionState {
    override fun toString() = name
}

object CoverageMapActionType {
    @JvmField val REQUEST_FINE_LOCATION = CoverageMapAction("REQUEST_FINE_LOCATION")
    @JvmField val SHOW_BACKGROUND_DIALOG = CoverageMapAction("SHOW_BACKGROUND_DIALOG")
    @JvmField val DISMISS_BACKGROUND_DIALOG = CoverageMapAction("DISMISS_BACKGROUND_DIALOG")
    @JvmField val OPEN_APP_SETTINGS = CoverageMapAction("OPEN_APP_SETTINGS")
    @JvmField val OPEN_APP_SETTINGS_AND_DISMISS = CoverageMapAction("OPEN_APP_SETTINGS_AND_DISMISS")
    @JvmField val REQUEST_BACKGROUND_LOCATION = CoverageMapAction("REQUEST_BACKGROUND_LOCATION")
    @JvmField val SHOW_THANKS_SNACKBAR = CoverageMapAction("SHOW_THANKS_SNACKBAR")
    @JvmField val INFO = CoverageMapAction("INFO")
    @JvmField val MOVE_TO_LOCATION = CoverageMapAction("MOVE_TO_LOCATION")
    @JvmField val REQUEST_LOCATION = CoverageMapAction("REQUEST_LOCATION")
    @JvmField val FILTER_UNAVAILABLE = CoverageMapAction("FILTER_UNAVAILABLE")
    @JvmField val LEGEND = CoverageMapAction("LEGEND")
    @JvmField val SHARE = CoverageMapAction("SHARE")
}

/** Open the operator and network-type filter dialog. */
class ShowNetworkFilter(val filterSettings: FilterSettings, val operatorList: List<OperatorNetwork>) :
    CoverageMapAction("SHOW_NETWORK_FILTER")
