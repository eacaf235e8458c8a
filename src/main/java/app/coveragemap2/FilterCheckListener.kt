/*
 * Keeps the 3G, 4G and 5G checkboxes of the filter dialog in step with a shared FilterSettings,
 * with one listener per box picked by filterKind: 0 for 3G, 1 for 4G, any other value for 5G. An
 * accepted change is stored and then applied through the view model. The other boxes are read
 * through fragment.filterBinding, which must be non-null whenever these listeners can fire.
 */
package app.coveragemap2

import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.widget.AppCompatCheckBox

import app.coveragemap.UnselectedNetworkTypeState

import app.network.state.FilterSettings

class FilterCheckListener(
    val fragment: CoverageMapFragment,
    val filterSettings: FilterSettings,
    val filterKind: Int
) : CompoundButton.OnCheckedChangeListener {
    // Unchecking the last selected network type is reverted and reported to the view model
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        when (filterKind) {
            0 -> {
                // A hidden 5G box counts only when it is visible and checked.
                val anyTypeSelected = isChecked || (fragment.filterBinding!!.checkBox4g as AppCompatCheckBox).isChecked ||
                        ((fragment.filterBinding!!.checkBox5g as AppCompatCheckBox).visibility == View.VISIBLE &&
                        (fragment.filterBinding!!.checkBox5g as AppCompatCheckBox).isChecked)

                if (anyTypeSelected) {
                    // With 4G checked, unchecking 3G is accepted and stores show3g = false.
                    filterSettings.show3g = isChecked
                    fragment.getViewModel().applyFilters()
                } else {
                    // The box is re-checked on the next line, which fires this listener again with
                    // isChecked true. That second call stores true and applies the filters.
                    fragment.getViewModel().showState(UnselectedNetworkTypeState)
                    (fragment.filterBinding!!.checkBox3g as AppCompatCheckBox).isChecked = true
                }
            }
            1 -> {
                // Same rule as for 3G.
                val anyTypeSelected = isChecked || (fragment.filterBinding!!.checkBox3g as AppCompatCheckBox).isChecked ||
                        ((fragment.filterBinding!!.checkBox5g as AppCompatCheckBox).visibility == View.VISIBLE &&
                        (fragment.filterBinding!!.checkBox5g as AppCompatCheckBox).isChecked)
                if (anyTypeSelected) {
                    filterSettings.show4g = isChecked
                    fragment.getViewModel().applyFilters()
                } else {
                    fragment.getViewModel().showState(UnselectedNetworkTypeState)
                    (fragment.filterBinding!!.checkBox4g as AppCompatCheckBox).isChecked = true
                }
            }
            else -> {
                // The 5G branch counts the 3G and 4G boxes without any visibility test.
                val anyTypeSelected = isChecked || (fragment.filterBinding!!.checkBox3g as AppCompatCheckBox).isChecked ||
                        (fragment.filterBinding!!.checkBox4g as AppCompatCheckBox).isChecked
                if (anyTypeSelected) {
                    filterSettings.show5g = isChecked
                    fragment.getViewModel().applyFilters()
                } else {
                    fragment.getViewModel().showState(UnselectedNetworkTypeState)
                    (fragment.filterBinding!!.checkBox5g as AppCompatCheckBox).isChecked = true
                }
            }
        }
    }
}
