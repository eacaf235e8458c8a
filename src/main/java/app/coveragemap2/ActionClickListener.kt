/*
 * Routes taps on the coverage map screen to one of ten behaviours picked by the action code given
 * at construction, so one listener class serves many views. Most codes send an action to the
 * fragment's view model. The others animate views through the fragment's binding. Code 7 and the
 * fallback work as a pair: 7 shifts the connectivity card, permission image, welcome layout and
 * both buttons by the card's height and installs a code 9 listener on the permission image, and
 * that listener shifts them by the negated height and removes itself.
 */
package app.coveragemap2

import android.view.View
import android.widget.ImageView

import com.google.android.material.floatingactionbutton.FloatingActionButton

import app.core.ConnectivityMonitor

import app.coveragemap.CoverageMapActionType
import app.coveragemap.ShowNetworkFilter
import app.coveragemap.LoadCitiesCoroutine

import app.util.AndroidUtils

import app.analytics.AnalyticsTracker

import app.common.LegendBinding
import app.common.CoroutineLauncher

import app.widgets.FilterCardBinding

import meteor.test.and.grade.internet.connection.speed.SearchCardView

/**
 * Codes 0 to 8 each have a branch in onClick, and any other value runs the fallback that pairs
 * with code 7.
 */
class ActionClickListener(
    val fragment: CoverageMapFragment,
    val action: Int
): View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // Clearing filterBinding goes with closing the dialog, and FilterCheckListener
                // dereferences it with !!, so its checkboxes must not fire after this.
                fragment.filtersDialog.dismiss()
                fragment.filterBinding = null
            }
            1 -> {
                fragment.getViewModel().sendAction(CoverageMapActionType.INFO)
            }
            2 -> {
                with(fragment) {
                    val vm = getViewModel()
                    // The first tap sets the flag and requests location. Every later tap only
                    // moves to the location, because nothing here resets the flag.
                    if (vm.locationRequested) {
                        vm.sendAction(CoverageMapActionType.MOVE_TO_LOCATION)
                    } else {
                        vm.locationRequested = true
                        vm.sendAction(CoverageMapActionType.REQUEST_LOCATION)
                    }
                }
            }
            3 -> {
                fragment.getViewModel().refresh()
            }
            4 -> {
                // The search button is disabled before the city load starts, so it cannot be
                // pressed again while three animations run together: the button shrinks and fades
                // over 400 ms, the search card flips from -90 degrees to flat over 200 ms, and the
                // filter card collapses over 200 ms, each reporting to SearchAnimationListener
                // with code 0, 1 or 2.
                with(fragment.binding!!) {
                (this.locationSearchButton as FloatingActionButton).isEnabled = false
                val vm = fragment.getViewModel()
                CoroutineLauncher.launch(AndroidUtils.viewModelScope(vm), LoadCitiesCoroutine(vm, null))
                (this.locationSearchButton as FloatingActionButton).animate().scaleX(0.0f).scaleY(0.0f).alpha(0.0f).setDuration(400)
                    .setListener(SearchAnimationListener(fragment, 0))

                with(this.searchCardView as SearchCardView) {
                    visibility = View.VISIBLE
                    rotationX = -90.0f
                    animate().rotationX(0.0f).setDuration(200).setListener(SearchAnimationListener(fragment, 1))
                }
                (this.componentLayout as FilterCardBinding).card.animate().scaleY(0.0f).alpha(0.0f).setDuration(200)
                    .setListener(SearchAnimationListener(fragment, 2))
                }
            }
            5 -> {
                // The tap is tracked before the availability check, so it is logged whether or not
                // the filter opens.
                AnalyticsTracker.trackEvent("tap_change_operators_generations")
                with(fragment.getViewModel()) {
                    // When the filter is available, the current filter settings and operator
                    // networks go with the action. Otherwise only FILTER_UNAVAILABLE is sent.
                    if (this.networkFilterAccess.isAvailable()) {
                        sendAction(ShowNetworkFilter(this.filterSettings, this.operatorNetworks))
                    } else {
                        sendAction(CoverageMapActionType.FILTER_UNAVAILABLE)
                    }
                }
            }
            6 -> {
                fragment.getViewModel().sendAction(CoverageMapActionType.LEGEND)
            }
            7 -> {
                with(fragment.binding!!) {
                    (this.locationPermissionMapImage as ImageView).setOnClickListener(ActionClickListener(fragment, 9))

                    // move the views by the card's height
                    val height = (this.connectivityCard as ConnectivityMonitor).root.height.toFloat()
                    // The height is read at tap time, so a 120 px card shifts all five views by
                    // 120.0f. A card that has not been laid out has height 0.
                    fragment.animateTranslationY((this.connectivityCard as ConnectivityMonitor).root, height)
                    fragment.animateTranslationY((this.locationPermissionMapImage as ImageView), height)
                    fragment.animateTranslationY((this.welcomeLayout as LegendBinding).root, height)
                    fragment.animateTranslationY((this.locateMeButton as FloatingActionButton), height)
                    fragment.animateTranslationY((this.locationSearchButton as FloatingActionButton), height)
                }
            }
            8 -> {
                fragment.getViewModel().sendAction(CoverageMapActionType.SHARE)
            }
            else -> {
                // Removing this listener first means a further tap on the image does nothing until
                // code 7 installs it again.
                with(fragment.binding!!) {
                    (this.locationPermissionMapImage as ImageView).setOnClickListener(null)

                    // move the views back by the card's height
                    val height = -(this.connectivityCard as ConnectivityMonitor).root.height.toFloat()
                    // For a 120 px card this passes -120.0f to the same five views code 7 moved.
                    fragment.animateTranslationY((this.connectivityCard as ConnectivityMonitor).root, height)
                    fragment.animateTranslationY((this.locationPermissionMapImage as ImageView), height)
                    fragment.animateTranslationY((this.welcomeLayout as LegendBinding).root, height)
                    fragment.animateTranslationY((this.locateMeButton as FloatingActionButton), height)
                    fragment.animateTranslationY((this.locationSearchButton as FloatingActionButton), height)
                }
            }
        }
    }
}
