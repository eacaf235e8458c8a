package app.search

import app.coveragemap2.CoverageMapFragment

/** The search card's exit: the search controls go back (kind 8). */
class SearchCloseListener(val fragment: CoverageMapFragment, val kind: Int) : () -> Unit {
    override fun invoke() {
        fragment.showSearchControls()
    }
}
