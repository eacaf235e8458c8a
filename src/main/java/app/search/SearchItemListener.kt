package app.search

import app.coveragemap2.CoverageMapFragment
import app.mapdata.CityItem

/** A city picked from the search suggestions goes to the presenter (kind 6). */
class SearchItemListener(val fragment: CoverageMapFragment, val kind: Int) : (Any) -> Unit {
    override fun invoke(item: Any) {
        (item as? CityItem)?.let { fragment.getViewModel().onCitySelected(it) }
    }
}
