/*
 * Stores the operator network chosen in a radio group in the filter settings, then reapplies the
 * filters. The network is read from the checked button's tag. A cleared group (-1) or a null tag
 * changes nothing.
 */
package app.coveragemap2

import android.widget.RadioButton
import android.widget.RadioGroup

import java.util.Objects

import app.network.state.FilterSettings

import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

class FilterSettingsListener(
    val filterSettings: FilterSettings,
    val fragment: CoverageMapFragment
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        if (checkedId != -1) {
            val network: OperatorNetwork? = group.findViewById<RadioButton>(checkedId).tag as OperatorNetwork?
            Objects.toString(network)
            if (network != null) {
                filterSettings.operatorNetworkId = network.networkId
                fragment.getViewModel().applyFilters()
            }
        }
    }
}
