/*
 * Hosts a Google map with a coverage tile overlay and drives it from a presenter. onViewState
 * applies states such as search results, camera moves, location-banner cards and filter settings.
 * onActionState performs one-off actions: permission requests, the background-location sheet, the
 * operator and network-type filter dialog, settings intents and a snackbar. When the camera
 * settles, the visible region becomes NetworkQueryParams for the presenter, and the presenter
 * calls back through MapOverlayCallbacks to clear or rebuild the overlay. Filter changes go into
 * the shared CoverageTileProvider, and the overlay is then re-added so tiles redraw; views are
 * reached through binding, which exists only between onCreateView and onDestroyView.
 */
package app.coveragemap2

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.SnackbarContentLayout
import app.mvvm.BaseFragment
import app.mvvm.MapOverlayCallbacks
import app.coveragemap.BackgroundLocationNeeded
import app.coveragemap.CoverageMapAction
import app.coveragemap.CoverageMapActionType
import app.coveragemap.CoverageMapPresenter
import app.coveragemap.CoverageMapUiState
import app.coveragemap.CoverageMapViewState
import app.coveragemap.FilterSettingsState
import app.coveragemap.LocationDisabled
import app.coveragemap.LocationStateUpdate
import app.coveragemap.NetworkRefreshAction
import app.coveragemap.NoPermissionBanner
import app.coveragemap.SearchResultsState
import app.coveragemap.ShowNetworkFilter
import app.coveragemap.UnselectedNetworkTypeState
import app.cards.CardBinding
import app.common.LayoutBinding
import app.common.LegendBinding
import remoteconfig.RemoteConfigRepository
import app.host.FragmentHost
import app.location.request.CityListFilter
import app.mapdata.CityItem
import app.network.state.FilterSettings
import app.network.state.NetworkQueryParams
import app.permission.LocationPermissionChecker
import app.search.SearchCloseListener
import app.search.SearchItemListener
import app.tiles.CoverageTileProvider
import app.analytics.AnalyticsTracker
import app.util.AppUtils
import app.widgets.FilterCardBinding
import b7.ViewBindings
import ec.PermissionRequester
import io.sentry.ViewAnimationHelper
import kf.PermissionCallbacks
import kf.PermissionRequest
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.SearchCardView
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import app.di.inject
import app.di.viewModel
import p6.SnackbarWrapper
import u5.SheetDialog

/**
 * Implements the camera-idle listener, PermissionCallbacks for permission results, and
 * MapOverlayCallbacks, which onViewCreated registers on the presenter so it can clear or rebuild
 * the overlay.
 */
class CoverageMapFragment : BaseFragment<CoverageMapPresenter, CoverageMapViewState, CoverageMapAction>(), GoogleMap.OnCameraIdleListener, PermissionCallbacks, MapOverlayCallbacks {

    /**
     * Zoom level used when the camera is moved to a location
     */
    private var defaultZoom = 12f

    /**
     * Last camera zoom, written by onCameraIdle and sent in each NetworkQueryParams; it stays 0
     * until the camera first settles.
     */
    var zoomLevel: Float = 0.toFloat()

    /**
     * Methods that may run before the map exists check ::map.isInitialized and then skip the map
     * work; onCameraIdle reads it with no such check.
     */
    lateinit var map: GoogleMap
    /**
     * Built in onViewCreated over searchResults; SearchResultsState replaces its whole content and
     * onCameraIdle updates its defaultLocation.
     */
    private lateinit var searchViewAdapter: CityListAdapter
    /**
     * Reassigned with a freshly built dialog each time ShowNetworkFilter is handled.
     */
    lateinit var filtersDialog: AlertDialog
    /**
     * Width MATCH_PARENT, height WRAP_CONTENT and a 20 dp bottom margin; one shared instance is
     * passed to every operator radio button the filter dialog adds.
     */
    private lateinit var radioButtonLayoutParams: LinearLayout.LayoutParams
    /**
     * Created on the first SHOW_BACKGROUND_DIALOG and reused afterwards, so its content view and
     * button listeners are set up only once.
     */
    private var backgroundLocationPermissionDialog: SheetDialog? = null
    /**
     * Views of the most recent filter dialog, in the order of the LayoutBinding arguments built in
     * ShowNetworkFilter.
     */
    var filterBinding: LayoutBinding? = null
    /**
     * Set in onCreateView and cleared in onDestroyView, so each binding!! access holds only while
     * the view exists. Its slots follow the constructor order there: first the background-location
     * card, third the card bound from layoutLocationDisabled, fourth the no-permission card, fifth
     * the locate-me button, sixth the map image, seventh the search button, eighth the search
     * view, ninth the filter card.
     */
    var binding: LayoutBinding? = null
    /**
     * The overlay currently added; it is removed before a new one is added, so overlays do not
     * pile up on the map.
     */
    private var tileOverlay: TileOverlay? = null
    /**
     * Created by code in onViewCreated rather than taken from the layout; every lifecycle forward
     * uses ?. and skips while it is null.
     */
    private var mapView: MapView? = null
    /**
     * Backing list handed to CityListFilter when the search adapter is built.
     */
    private val searchResults: ArrayList<CityItem> = ArrayList()
    /**
     * Decided in REQUEST_BACKGROUND_LOCATION before the request is sent and read when request code
     * 20 is denied: true opens the app's settings page instead of refreshing the banner.
     */
    private var openSettingsOnDeny: Boolean = false

    /**
     * Returned by getViewModel and used for every state update and network refresh in this class.
     */
    private val presenter: CoverageMapPresenter by viewModel()
    val permissionChecker: LocationPermissionChecker by inject()
    /**
     * Only the coverage config's show5G flag is read here, to show or hide the 5G checkbox in the
     * filter dialog.
     */
    val appConfig: RemoteConfigRepository by inject()
    /**
     * This one provider instance receives filterSettings in applyFilterSettings and backs every
     * overlay added, so re-adding the overlay draws tiles with the current filters.
     */
    private val coverageTileProvider: CoverageTileProvider by inject()

    companion object {
        const val INITIAL_INDEX = 0

        // Moves the view by translationY relative to its current offset, over 230 ms with
        // overshoot. A view has one ViewPropertyAnimator that keeps its listener, so clearing it
        // stops a listener left by an earlier animation, such as the one in animateOutThen, from
        // firing again; the animation starts on its own at the next frame.
        fun animateTranslationY(view: View, translationY: Float) {
            view.animate()
                    .translationYBy(translationY)
                    .setInterpolator(OvershootInterpolator())
                    .setListener(null)
                    .setDuration(230L)
        }
    }

    /**
     * Instance shortcut to the companion function, used by hideLocationPermissionCard.
     */
    fun animateTranslationY(view: View, translationY: Float) = Companion.animateTranslationY(view, translationY)

    override fun getViewModel(): CoverageMapPresenter {
        return presenter
    }

    /**
     * onCreateView inflates this same layout itself and builds binding from it.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_coverage
    }

    /**
     * Applies presenter states to the views; each branch reads binding!!, so a state must arrive
     * only while the view exists.
     */
    override fun onViewState(viewState: CoverageMapViewState) {
        viewState.toString()
        when (viewState) {
            is SearchResultsState -> {
                (binding!!.seventh as FloatingActionButton).isEnabled = true
                val result = viewState.results
                // Clear followed by addAll replaces the list instead of appending, so an empty
                // result leaves no suggestions.
                searchViewAdapter.clear()
                searchViewAdapter.addAll(result)
            }
            is NetworkRefreshAction -> {
                // A refresh recentres the camera on the query location at defaultZoom and swaps
                // the search field back for the search button.
                moveCameraTo(viewState.params.location)
                showSearchControls()
            }
            UnselectedNetworkTypeState -> {
                // Only a short toast; no view or map state changes.
                Toast.makeText(requireContext(), getString(R.string.coverage_map_unselected_network_type_error), Toast.LENGTH_SHORT).show()
            }
            is LocationStateUpdate -> {
                val uiState: CoverageMapUiState = viewState.uiState
                uiState.toString()
                // Chooses which location card to show. Most branches hand work to animateOutThen,
                // which runs its action once the no-permission card (binding.fourth) has slid
                // away, or at once if that card is already GONE.
                when (uiState.locationBannerState) {
                    NoPermissionBanner -> {
                        val noPermissionLayoutContainer = (binding!!.fourth as CardBinding).cardView as CardView
                        // If the no-permission card is already showing, it shakes to draw
                        // attention instead of being shown again.
                        if (noPermissionLayoutContainer.visibility == View.VISIBLE) {
                            noPermissionLayoutContainer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_shake))
                        } else {
                            noPermissionLayoutContainer.visibility = View.VISIBLE
                            ((binding!!.third as ViewAnimationHelper).held as CardView).visibility = View.GONE
                        }
                        // Both calls hide other cards: hideNoPermissionCard hides binding.third,
                        // and hideLocationPermissionCard hides the background-location card and
                        // map image if they are showing.
                        hideNoPermissionCard()
                        hideLocationPermissionCard()
                    }
                    is LocationDisabled -> {
                        // The no-permission card slides out first, then the location-disabled card
                        // is shown, or shaken if it is already visible.
                        animateOutThen { showOrShakeCard() }
                        hideLocationPermissionCard()
                    }
                    is BackgroundLocationNeeded -> {
                        // The slide-out and hiding of binding.third happen after the animation,
                        // while the map image and background-location card are shown straight
                        // away.
                        animateOutThen { hideNoPermissionCard() }
                        (binding!!.sixth as ImageView).visibility = View.VISIBLE
                        (binding!!.first as CardBinding).root.visibility = View.VISIBLE
                    }
                    // No card is due (permissions granted, location on): every location card goes.
                    null -> {
                        // Same slide-out as the other branches, after which binding.third is
                        // hidden; the background-location card is hidden at once.
                        animateOutThen { hideNoPermissionCard() }
                        hideLocationPermissionCard()
                    }
                }
                // Camera and filter updates run after the card handling and only for non-null
                // values, so a state that carries only a banner change leaves the map where it is.
                val location = uiState.location
                if (location != null) moveCameraTo(location)
                val filterSettings = uiState.filterSettings
                if (filterSettings != null) applyFilterSettings(filterSettings)
            }
            is FilterSettingsState -> {
                applyFilterSettings(viewState.filterSettings)
            }
        }
    }

    override fun onActionState(viewAction: CoverageMapAction) {
        viewAction.toString()
        when (viewAction) {
            // Asks for coarse and fine location together; if both are already held, the presenter
            // is told at once and no prompt appears.
            CoverageMapActionType.REQUEST_FINE_LOCATION -> {
                val locationPermissions: Array<String> = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                if (!permissionChecker.hasPermissions(*locationPermissions)) {
                    // do not have permissions, request them now
                    val perms = locationPermissions.copyOf(2)
                    // The request bundles the helper, the two permissions, request code 10,
                    // rationale text, button labels and the dialog style;
                    // PermissionRequester.request takes it from there.
                    val helper = l0.PermissionHelper.of(this)
                    val rationaleLabel = helper.context().getString(R.string.missing_location_permissions_rationale_label)
                    val rationale = rationaleLabel ?: helper.context().getString(R.string.rationale_ask)
                    val positiveLabel = helper.context().getString(android.R.string.ok)
                    val negativeLabel = helper.context().getString(android.R.string.cancel)
                    // Request code 10 must match the branches of the permission callbacks that handle it.
                    val request = PermissionRequest(helper, perms, 10, rationale, positiveLabel, negativeLabel, R.style.AlertDialogCustom)
                    PermissionRequester.request(request)
                } else {
                    presenter.onLocationGranted()
                }
            }
            // The sheet is built once and reused. Every show sets its behaviour to not draggable
            // and expanded, so it cannot be swiped away, and setCancelable(false) also blocks back
            // presses and outside taps.
            CoverageMapActionType.SHOW_BACKGROUND_DIALOG -> {
                if (backgroundLocationPermissionDialog == null) {
                    val view: View = requireActivity().layoutInflater.inflate(R.layout.background_permission_request_dialog, null)

                    backgroundLocationPermissionDialog = SheetDialog(requireContext())
                    backgroundLocationPermissionDialog!!.setContentView(view)

                    val messageBackgroundLocation = view.findViewById<TextView>(R.id.messageBackgroundLocation)
                    messageBackgroundLocation.movementMethod = ScrollingMovementMethod()
                    messageBackgroundLocation.text = AppUtils.formatHtml(resources.getString(R.string.message_background_location_permission))
                    backgroundLocationPermissionDialog!!.setCancelable(false)
                    // Both sheet buttons route to CoverageClickListener, with codes 1 and 2.
                    view.findViewById<View>(R.id.dismissButton).setOnClickListener(CoverageClickListener(this, 1))
                    view.findViewById<View>(R.id.iAmInButton).setOnClickListener(CoverageClickListener(this, 2))
                }
                val dialog = backgroundLocationPermissionDialog!!
                // behaviorHandle is looked up on first use and then kept on the dialog for later
                // shows.
                if (dialog.behaviorHandle == null) {
                    dialog.lookUpBehavior()
                }
                val behavior = dialog.behaviorHandle
                behavior.draggable = false
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                dialog.show()
            }
            CoverageMapActionType.DISMISS_BACKGROUND_DIALOG -> {
                dismissBackgroundDialog()
            }
            // Opens this app's details page in system settings through a package: URI; assigning
            // flags replaces any earlier flags with FLAG_ACTIVITY_NEW_TASK alone.
            CoverageMapActionType.OPEN_APP_SETTINGS -> {
                val activityContext: Context = requireActivity()
                val uri = Uri.parse("package:" + activityContext.packageName)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activityContext.startActivity(intent)
            }
            // Same settings intent as OPEN_APP_SETTINGS, then the background sheet is closed if it
            // is showing.
            CoverageMapActionType.OPEN_APP_SETTINGS_AND_DISMISS -> {
                val activityContext: Context = requireActivity()
                val uri = Uri.parse("package:" + activityContext.packageName)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activityContext.startActivity(intent)
                dismissBackgroundDialog()
            }
            CoverageMapActionType.REQUEST_BACKGROUND_LOCATION -> {
                // Background location is asked for on its own, in a request separate from the
                // foreground one.
                val permission = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                val helper = l0.PermissionHelper.of(this)
                var shouldShowRationale = false
                for (perm in arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (helper.shouldShowRationale(perm)) {
                        shouldShowRationale = true
                        break
                    }
                }
                // if the system should NOT show the rationale, the permission is treated as permanently denied.
                openSettingsOnDeny = !shouldShowRationale
                // Request code 20 is matched in the permission callbacks. openSettingsOnDeny is set before the
                // request, so f reads the value decided here.
                requestPermissions(permission, 20)
                // The sheet closes right after the request is sent, without waiting for the
                // result.
                dismissBackgroundDialog()
            }
            is ShowNetworkFilter -> {
                // Builds the filter dialog from scratch each time, from the current settings and
                // operator list carried by the action.
                val filterSettings: FilterSettings = viewAction.filterSettings
                filterSettings.toString()
                val operatorList: List<OperatorNetwork> = viewAction.operatorList
                operatorList.toString()
                // Each required child is looked up; a missing one throws NullPointerException
                // naming the resource, so a layout that lacks a view fails here instead of later.
                val rootView: View = layoutInflater.inflate(R.layout.coverage_map_network_filter_dialog, null, false)
                val checkBox2g = ViewBindings.findChildViewById(rootView, R.id.checkBox2g) as AppCompatCheckBox?
                        ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.checkBox2g))
                val checkBox4g = ViewBindings.findChildViewById(rootView, R.id.checkBox4g) as AppCompatCheckBox?
                        ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.checkBox4g))
                val checkBox5g = ViewBindings.findChildViewById(rootView, R.id.checkBox5g) as AppCompatCheckBox?
                        ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.checkBox5g))
                val closeIcon = ViewBindings.findChildViewById(rootView, R.id.closeIcon) as ImageView?
                        ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.closeIcon))
                val guideline1 = ViewBindings.findChildViewById(rootView, R.id.guideline1) as Guideline?
                        ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.guideline1))
                val guideline3 = ViewBindings.findChildViewById(rootView, R.id.guideline3) as Guideline?
                        ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.guideline3))
                val infoIcon = ViewBindings.findChildViewById(rootView, R.id.infoIcon) as ImageView?
                        ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.infoIcon))
                val networkRadioGroup = ViewBindings.findChildViewById(rootView, R.id.networkRadioGroup) as RadioGroup?
                        ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.networkRadioGroup))
                val operatorLabel = ViewBindings.findChildViewById(rootView, R.id.operatorLabel) as TextView?
                        ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.operatorLabel))
                val typeLabel = ViewBindings.findChildViewById(rootView, R.id.typeLabel) as TextView?
                        ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.typeLabel))
                // The argument order fixes the slots read below: first the 2G/3G, second the 4G
                // and third the 5G checkbox, fourth the close icon, seventh the info icon, eighth
                // the radio group.
                filterBinding = LayoutBinding(rootView as CardView, checkBox2g, checkBox4g, checkBox5g, closeIcon,
                        guideline1, guideline3, infoIcon, networkRadioGroup, operatorLabel, typeLabel)

                val radioGroup = filterBinding!!.eighth as RadioGroup
                // Emptied so the group holds only the operator buttons added below.
                radioGroup.removeAllViews()

                // One radio button per operator, tagged with its OperatorNetwork and checked when
                // its networkId equals the current filter's. Example: settings networkId 3 with
                // operators 1, 3 and 5 checks the second button; if none matches, none is checked.
                operatorList.forEachIndexed { _, operator ->
                    val radioButton = LayoutInflater.from(requireContext()).inflate(R.layout.styled_radio_button, null) as AppCompatRadioButton
                    radioButton.text = operator.name
                    radioButton.tag = operator
                    radioGroup.addView(radioButton, radioButtonLayoutParams)
                    if (filterSettings.networkId == operator.networkId) {
                        radioGroup.check(radioButton.id)
                    }
                }
                // This listener is attached after the initial check, and each checkbox listener
                // after its isChecked is set, so filling in the current settings fires none of
                // them.
                radioGroup.setOnCheckedChangeListener(OperatorCheckedListener(filterSettings, this))

                (filterBinding!!.first as AppCompatCheckBox).isChecked = filterSettings.has2G3G
                (filterBinding!!.first as AppCompatCheckBox).setOnCheckedChangeListener(NetworkTypeCheckedListener(this, filterSettings, 0))

                (filterBinding!!.second as AppCompatCheckBox).isChecked = filterSettings.has4G
                (filterBinding!!.second as AppCompatCheckBox).setOnCheckedChangeListener(NetworkTypeCheckedListener(this, filterSettings, 1))

                // The 5G checkbox is visible only when the remote coverage config's show5G is set,
                // but its checked state and listener are set either way.
                appConfig.getCoverageConfig().toString()
                (filterBinding!!.third as AppCompatCheckBox).visibility = if (appConfig.getCoverageConfig().show5G) View.VISIBLE else View.GONE
                (filterBinding!!.third as AppCompatCheckBox).isChecked = filterSettings.has5G
                (filterBinding!!.third as AppCompatCheckBox).setOnCheckedChangeListener(NetworkTypeCheckedListener(this, filterSettings, 2))

                (filterBinding!!.seventh as ImageView).setOnClickListener(InfoClickListener())
                (filterBinding!!.fourth as ImageView).setOnClickListener(CoverageClickListener(this, 0))

                // The dialog is positioned from the on-screen location of the main screen's filter
                // card, binding.ninth.third.
                val view = filterBinding!!.root as CardView
                val location = IntArray(2)
                val coverageFilterCardView = (binding!!.ninth as FilterCardBinding).third as CardView
                coverageFilterCardView.getLocationOnScreen(location)
                val cardHeight = coverageFilterCardView.height

                filtersDialog = AlertDialog.Builder(requireContext()).run {
                    setView(view)
                    this.create()
                }
                // The title feature is dropped before show, since window features must be
                // requested before content is added; the transparent window background lets the
                // CardView's own shape show.
                filtersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                filtersDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // Place the dialog over the operator filter card
                val layoutParams = filtersDialog.window?.attributes
                layoutParams?.gravity = Gravity.TOP
                // With Gravity.TOP, y sits one card height above the card's top. Example: the card
                // top at 600 px with a height of 150 px gives y = 450.
                layoutParams?.y = location[1] - cardHeight

                filtersDialog.show()
            }
            // Thanks message in the background-location colours: a colour on the message text and
            // a tint on the snackbar background.
            CoverageMapActionType.SHOW_THANKS_SNACKBAR -> {
                val view = requireView()
                val snackBarText = view.resources.getText(R.string.background_location_thanks_message)
                val snackbar = SnackbarWrapper.make(view, snackBarText, 0)
                val snackBarTextColor = resources.getColor(R.color.backgroundLocationPermissionColorPrimary)
                val snackBarLayout = snackbar.layout
                // The message view is reached through the snackbar layout's first child, which
                // must be a SnackbarContentLayout or the cast throws.
                val textView = (snackBarLayout.getChildAt(0) as SnackbarContentLayout).messageView
                textView.setTextColor(snackBarTextColor)
                val backgroundTint = resources.getColor(R.color.backgroundLocationPermissionColor)
                snackBarLayout.backgroundTintList = ColorStateList.valueOf(backgroundTint)
                snackbar.show()
            }
        }
    }

    /**
     * Denial of request 10 drops any pending network refresh and recomputes the banner. Denial of
     * 20 opens the settings page when openSettingsOnDeny was set, and otherwise only recomputes
     * and pushes the banner.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        perms.toString()
        when (requestCode) {
            10 -> {
                presenter.run {
                    pendingRefresh = false
                    uiState.locationBannerState = computeLocationBannerState()
                    updateState(LocationStateUpdate(uiState))
                }
            }
            20 -> {
                if (openSettingsOnDeny) {
                    val activityContext: Context = requireActivity()
                    val uri = Uri.parse("package:" + activityContext.packageName)
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activityContext.startActivity(intent)
                } else {
                    presenter.run {
                        uiState.locationBannerState = computeLocationBannerState()
                        updateState(LocationStateUpdate(uiState))
                    }
                }
            }
        }
    }

    /**
     * A grant of 10 goes to presenter.onLocationGranted. A grant of 20 recomputes and pushes the
     * banner, then asks the presenter for the SHOW_THANKS_SNACKBAR action.
     */
    override fun onPermissionsGranted(requestCode: Int, permissions: ArrayList<String>) {
        permissions.toString()
        when (requestCode) {
            10 -> {
                presenter.onLocationGranted()
            }
            20 -> {
                presenter.run {
                    uiState.locationBannerState = computeLocationBannerState()
                    updateState(LocationStateUpdate(uiState))
                    onActionRequested(CoverageMapActionType.SHOW_THANKS_SNACKBAR)
                }
            }
        }
    }

    /**
     * Removes everything drawn on the map, tile overlays included; it does nothing before the map
     * exists.
     */
    override fun clearMapOverlays() {
        if (::map.isInitialized) {
            map.clear()
        }
    }

    /**
     * Swaps in a new overlay over coverageTileProvider so tiles are requested again; the pending
     * network refresh check runs even when the map is not ready.
     */
    override fun refreshTileOverlay() {
        if (::map.isInitialized) {
            tileOverlay?.remove()
            tileOverlay = map.addTileOverlay(TileOverlayOptions().fadeIn(false).tileProvider(coverageTileProvider))
        }

        // After the tile overlay has been refreshed, check if we should refresh the networks.
        presenter.run {
            if (this.pendingRefresh) refreshNetworks()
        }
    }

    /**
     * Builds the query from the visible region's corners, farLeft being top-left and nearRight
     * bottom-right. The result is the top latitude, right longitude, bottom latitude and left
     * longitude. Example: farLeft (51.6, -0.3) and nearRight (51.4, 0.1) give (51.6, 0.1, 51.4,
     * -0.3, zoom, [], []). The zoom is also recorded, and the camera target becomes the search
     * adapter's default location.
     */
    override fun onCameraIdle() {
        zoomLevel = map.cameraPosition.zoom
        searchViewAdapter.defaultLocation = map.cameraPosition.target
        val farLeft = map.projection.visibleRegion.farLeft
        val nearRight = map.projection.visibleRegion.nearRight
        val networkQueryParams = NetworkQueryParams(
                farLeft.latitude,
                nearRight.longitude,
                nearRight.latitude,
                farLeft.longitude,
                zoomLevel,
                emptyList(),
                emptyList())
        presenter.refreshNetworks(networkQueryParams)
    }

    /**
     * Inflates the layout and binds it by hand: any lookup that comes back null throws
     * NullPointerException with the missing resource name. Nested children are searched inside
     * their own containers, and the order of the final LayoutBinding arguments is what
     * binding.first to binding.ninth refer to elsewhere.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_coverage, container, false)

        val backgroundLocationView = ViewBindings.findChildViewById(rootView, R.id.backgroundLocationPermissionView)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.backgroundLocationPermissionView))
        val learnHowButton = ViewBindings.findChildViewById(backgroundLocationView, R.id.learnHowButton) as Button?
                ?: throw NullPointerException("Missing required view with ID: " + backgroundLocationView.resources.getResourceName(R.id.learnHowButton))
        val minimiseButton = ViewBindings.findChildViewById(backgroundLocationView, R.id.minimiseButton) as TextView?
                ?: throw NullPointerException("Missing required view with ID: " + backgroundLocationView.resources.getResourceName(R.id.minimiseButton))
        val shortMessageBackgroundLocation = ViewBindings.findChildViewById(backgroundLocationView, R.id.shortMessageBackgroundLocation) as TextView?
                ?: throw NullPointerException("Missing required view with ID: " + backgroundLocationView.resources.getResourceName(R.id.shortMessageBackgroundLocation))
        // Background-location card with its learn-how button, minimise text and short message; it
        // becomes binding.first.
        val backgroundLocation = CardBinding(6, backgroundLocationView as CardView, learnHowButton, minimiseButton, shortMessageBackgroundLocation)

        val legendView = ViewBindings.findChildViewById(rootView, R.id.coverageMapLegend)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.coverageMapLegend))
        val legend = ViewBindings.findChildViewById(legendView, R.id.legend)
                ?: throw NullPointerException("Missing required view with ID: " + legendView.resources.getResourceName(R.id.legend))
        val textViewBad = ViewBindings.findChildViewById(legendView, R.id.textViewBad) as TextView?
                ?: throw NullPointerException("Missing required view with ID: " + legendView.resources.getResourceName(R.id.textViewBad))
        // Legend container with its legend view and the bad-signal label, stored as
        // binding.second.
        val coverageMapLegend = LegendBinding(legendView as RelativeLayout, legend, textViewBad)

        val locationDisabledView = ViewBindings.findChildViewById(rootView, R.id.layoutLocationDisabled)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.layoutLocationDisabled))
        val layoutLocationDisabled = ViewAnimationHelper.bindLocationDisabledCard(locationDisabledView)
        val noPermissionView = ViewBindings.findChildViewById(rootView, R.id.layoutNoPermissionCoverage)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.layoutNoPermissionCoverage))
        val layoutNoPermissionCoverage = CardBinding.bind(noPermissionView)
        val locateMeButton = ViewBindings.findChildViewById(rootView, R.id.locateMeButton) as FloatingActionButton?
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.locateMeButton))
        val locationPermissionMapImage = ViewBindings.findChildViewById(rootView, R.id.locationPermissionMapImage) as ImageView?
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.locationPermissionMapImage))
        val locationSearchButton = ViewBindings.findChildViewById(rootView, R.id.locationSearchButton) as FloatingActionButton?
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.locationSearchButton))
        val locationSearchView = ViewBindings.findChildViewById(rootView, R.id.locationSearchView) as SearchCardView?
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.locationSearchView))

        val filterCardView = ViewBindings.findChildViewById(rootView, R.id.operatorFilterCardView)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.operatorFilterCardView))
        val changeFilterButton = ViewBindings.findChildViewById(filterCardView, R.id.changeFilterButton) as Button?
                ?: throw NullPointerException("Missing required view with ID: " + filterCardView.resources.getResourceName(R.id.changeFilterButton))
        val networkTypeTextView = ViewBindings.findChildViewById(filterCardView, R.id.networkTypeTextView) as TextView?
                ?: throw NullPointerException("Missing required view with ID: " + filterCardView.resources.getResourceName(R.id.networkTypeTextView))
        val filterCard = filterCardView as CardView
        val operatorTextView = ViewBindings.findChildViewById(filterCardView, R.id.operatorTextView) as TextView?
                ?: throw NullPointerException("Missing required view with ID: " + filterCardView.resources.getResourceName(R.id.operatorTextView))
        val showNetworkRankButton = ViewBindings.findChildViewById(filterCardView, R.id.showNetworkRankButton) as Button?
                ?: throw NullPointerException("Missing required view with ID: " + filterCardView.resources.getResourceName(R.id.showNetworkRankButton))
        // filterCard fills both the root and the third slot, and the third slot is where
        // onViewCreated, ShowNetworkFilter and showSearchControls read the card from.
        val operatorFilterCardView = FilterCardBinding(filterCard, changeFilterButton, networkTypeTextView, filterCard, operatorTextView, showNetworkRankButton)

        val topBarBarrier = ViewBindings.findChildViewById(rootView, R.id.topBarBarrier) as Barrier?
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(R.id.topBarBarrier))
        binding = LayoutBinding(
                rootView as ConstraintLayout,
                backgroundLocation,
                coverageMapLegend,
                layoutLocationDisabled,
                layoutNoPermissionCoverage,
                locateMeButton,
                locationPermissionMapImage,
                locationSearchButton,
                locationSearchView,
                operatorFilterCardView,
                topBarBarrier)

        return binding!!.root as ConstraintLayout
    }

    /**
     * The MapView is destroyed before binding is dropped; after this, any code reading binding!!
     * would fail until onCreateView runs again.
     */
    override fun onDestroyView() {
        mapView?.onDestroy()
        binding = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * The MapView is detached from the root on pause and re-added at index 0 on resume, so while
     * shown it sits behind every other child.
     */
    override fun onPause() {
        super.onPause()
        mapView?.onPause()
        (binding!!.root as ConstraintLayout).removeView(mapView)
    }

    /**
     * Raw results go to PermissionRequester with this fragment as its PermissionCallbacks, whose
     * granted and denied methods switch on the request codes 10 and 20.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        PermissionRequester.dispatchResults(requestCode, permissions, grantResults, this)
    }

    /**
     * Re-adds the map view first, then recomputes and pushes the location banner, since
     * permissions or location settings may have changed while paused. It refreshes networks only
     * when location is enabled and clears isPaused before the MapView itself resumes.
     */
    override fun onResume() {
        super.onResume()
        (binding!!.root as ConstraintLayout).addView(mapView, 0)
        presenter.run {
            val isEnabled = locationServices.isLocationEnabled()
            uiState.locationBannerState = computeLocationBannerState()
            updateState(LocationStateUpdate(uiState))
            if (isEnabled) refreshNetworks()
            isPaused = false
        }
        mapView?.onResume()
    }

    /**
     * Forwards the state only to the MapView.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mapView?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    /**
     * Wires the presenter, the map, search and click handlers, then hides the background-location
     * card and map image. The MapView and its async map request are made only while map is still
     * unset, so no second MapView is created once map has been assigned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (context as FragmentHost?)?.attachFragment(this)
        // Lets the presenter call clearMapOverlays and refreshTileOverlay on this fragment.
        presenter.mapOverlayCallbacks = this
        radioButtonLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        radioButtonLayoutParams.bottomMargin = AppUtils.dpToPx(requireContext(), 20)

        if (!this::map.isInitialized) {
            mapView = MapView(requireContext()).apply { onCreate(savedInstanceState) }
            mapView?.getMapAsync(MapReadyListener(this, 0))
        }

        ((binding!!.ninth as FilterCardBinding).third as CardView).post(androidx.activity.TargetRunnable(this, 26))

        // CityListFilter filters over searchResults, the list this fragment owns.
        searchViewAdapter = CityListAdapter(requireContext(), CityListFilter(searchResults))
        (binding!!.eighth as SearchCardView).apply {
            adapter = searchViewAdapter
            editorActionListener = HideKeyboardHandler
            closeClick = SearchCloseListener(this@CoverageMapFragment, 8)
            // Closing the search and choosing a result go to SearchCloseListener code 8 and
            // SearchItemListener code 6.
            itemClick = SearchItemListener(this@CoverageMapFragment, 6)
        }

        (binding!!.fifth as FloatingActionButton).setOnClickListener(CoverageClickListener(this, 2))
        (binding!!.seventh as FloatingActionButton).setOnClickListener(CoverageClickListener(this, 4))
        ((binding!!.ninth as FilterCardBinding).first as Button).setOnClickListener(CoverageClickListener(this, 5))
        ((binding!!.first as CardBinding).button as Button).setOnClickListener(CoverageClickListener(this, 6))
        ((binding!!.first as CardBinding).textView as TextView).setOnClickListener(CoverageClickListener(this, 7))

        ((binding!!.fourth as CardBinding).textView as TextView).text = resources.getString(R.string.message_no_permission_coverage_map)
        ((binding!!.third as ViewAnimationHelper).message as TextView).text = resources.getString(R.string.message_location_disabled_coverage_map)
        ((binding!!.fourth as CardBinding).button as Button).setOnClickListener(CoverageClickListener(this, 8))

        (binding!!.first as CardBinding).root.visibility = View.GONE
        (binding!!.sixth as ImageView).run {
            visibility = View.GONE
            // Clickable with a null listener, so the image consumes taps instead of letting them
            // reach the map behind it.
            isClickable = true
            setOnClickListener(null)
        }
        // Last, so that the states the observers replay find the adapter and the layout params set.
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Switches from the search field back to the buttons. It hides the keyboard and grows the
     * search button to full size and opacity over 400 ms. The search view is disabled and flipped
     * around X to -90 degrees over 200 ms, and the filter card's height and opacity are restored
     * over 100 ms after a 100 ms delay. Each animator gets its own SearchAnimationListener code:
     * 3, 4 or 5.
     */
    fun showSearchControls() {
        AppUtils.hideKeyboard(view)
        (binding!!.seventh as FloatingActionButton).run {
            visibility = View.VISIBLE
            animate()
                    .scaleX(1F)
                    .scaleY(1F)
                    .alpha(1F)
                    .setDuration(400L)
                    .setListener(SearchAnimationListener(this@CoverageMapFragment, 3))
        }

        (binding!!.eighth as SearchCardView).run {
            isEnabled = false
            (this@CoverageMapFragment.binding!!.seventh as FloatingActionButton).visibility = View.VISIBLE
            animate()
                    .rotationX(-90f)
                    .setDuration(200L)
                    .setListener(SearchAnimationListener(this@CoverageMapFragment, 4))
        }

        ((binding!!.ninth as FilterCardBinding).third as CardView).run {
            animate()
                    .scaleY(1F)
                    .alpha(1F)
                    .setDuration(100L)
                    .setStartDelay(100L)
                    .setListener(SearchAnimationListener(this@CoverageMapFragment, 5))
        }
    }

    /**
     * Sends a tracking event only for the all-operators setting (networkId 0) with exactly one
     * network type on. Example: has4G true with has5G and has2G3G false sends the 4G-only event,
     * while two types on send nothing.
     */
    private fun applyFilterSettings(filterSettings: FilterSettings) {
        filterSettings.toString()
        if (filterSettings.networkId == 0) {
            if (filterSettings.has5G && !filterSettings.has4G && !filterSettings.has2G3G) {
                AnalyticsTracker.trackEvent("tap_alloperators_select_5Gonly")
            }
            if (filterSettings.has4G && !filterSettings.has5G && !filterSettings.has2G3G) {
                AnalyticsTracker.trackEvent("tap_alloperators_select_4Gonly")
            }
            if (filterSettings.has2G3G && !filterSettings.has5G && !filterSettings.has4G) {
                AnalyticsTracker.trackEvent("tap_alloperators_select_2G3Gonly")
            }
        }
        (binding!!.ninth as FilterCardBinding).run {
            (fourth as TextView).text = filterSettings.operatorLabel
            (second as TextView).text = filterSettings.networkTypeLabel
        }
        // The provider gets the settings before the overlay is re-added, so the new tiles use
        // them; before the map exists only the labels and the provider change.
        coverageTileProvider.filterSettings = filterSettings
        if (::map.isInitialized) {
            tileOverlay?.remove()
            tileOverlay = map.addTileOverlay(TileOverlayOptions().fadeIn(false).tileProvider(coverageTileProvider))
        }
    }

    /**
     * Animates to the point at defaultZoom (12) whatever the current zoom is; a
     * NullPointerException from the map calls is swallowed and leaves the camera where it was.
     */
    private fun moveCameraTo(location: Location) {
        try {
            if (::map.isInitialized) {
                val newLatLng: LatLng = LatLng(location.latitude, location.longitude)
                val newLatLngZoom: CameraUpdate = CameraUpdateFactory.newLatLngZoom(newLatLng, defaultZoom)

                map.animateCamera(newLatLngZoom)
            }
        } catch (exception: NullPointerException) {
            // ignore/suppress.
        }
    }

    /**
     * Shows the location-disabled card (binding.third), or shakes it if it is already visible, the
     * same way onViewState treats the no-permission card.
     */
    private fun showOrShakeCard() {
        with((binding!!.third as ViewAnimationHelper).held as CardView) {
            if (visibility == View.VISIBLE) {
                startAnimation(AnimationUtils.loadAnimation(this@CoverageMapFragment.context, R.anim.anim_shake))
            } else {
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Does nothing when the sheet was never built or is not showing.
     */
    private fun dismissBackgroundDialog() {
        backgroundLocationPermissionDialog?.apply { if (isShowing) dismiss() }
    }

    /**
     * Returns early when the background-location card is already GONE. Otherwise it starts a
     * downward slide of the map image and the card by the image's height, and sets both GONE
     * within the same call.
     */
    private fun hideLocationPermissionCard() {
        if ((binding!!.first as CardBinding).root.visibility == View.GONE) return
        binding!!.apply {
            val locationPermissionMapImage = sixth as ImageView
            animateTranslationY(locationPermissionMapImage, locationPermissionMapImage.height.toFloat())
            animateTranslationY((first as CardBinding).root, locationPermissionMapImage.height.toFloat())
            locationPermissionMapImage.visibility = View.GONE
            (first as CardBinding).root.visibility = View.GONE
        }
    }

    /**
     * Hides the card held by binding.third, which onCreateView bound from the
     * layoutLocationDisabled view.
     */
    private fun hideNoPermissionCard() {
        ((binding!!.third as ViewAnimationHelper).held as CardView).visibility = View.GONE
    }

    /**
     * If the no-permission card is already GONE, the action runs at once. Otherwise the card
     * slides up by its own height, is hidden and put back in place, and the action runs when the
     * slide ends.
     */
    private fun animateOutThen(action: () -> Unit) {
        val noPermissionCoverageCard = (binding!!.fourth as CardBinding).root
        if (noPermissionCoverageCard.visibility == View.GONE) {
            action()
        } else {
            // The IS_ANIMATING_TAG flag drops a call that arrives while the slide is running, so
            // that call's action never runs.
            val isAnimating = noPermissionCoverageCard.getTag(R.id.IS_ANIMATING_TAG) as? Boolean
            if (isAnimating == true) {
                return
            }
            noPermissionCoverageCard.setTag(R.id.IS_ANIMATING_TAG, true)

            // The card's own height, negated, slides it up by exactly that height; a card 180 px
            // tall moves by -180.
            val translationYBy = -noPermissionCoverageCard.height.toFloat()
            val onAction = object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // At the end the flag is cleared, the card hidden and its translation reset to
                    // 0 so a later show starts in place, and only then does the action run.
                    noPermissionCoverageCard.setTag(R.id.IS_ANIMATING_TAG, false)
                    noPermissionCoverageCard.visibility = View.GONE
                    noPermissionCoverageCard.translationY = 0f
                    action.invoke()
                }
            }
            noPermissionCoverageCard.animate()
                    .translationYBy(translationYBy)
                    .setInterpolator(OvershootInterpolator())
                    .setListener(onAction)
                    .setDuration(230L)
        }
    }
}
