package app.location.request

import app.mapdata.CityItem
import app.presenter.WelcomePresenter
import remoteconfig.ConfigCallback

/**
 * Merged roles; kind 3 hands the remote-config fetch's outcome to the welcome presenter; kind 1
 * (the list constructor) holds the city list that the coverage map's search filters.
 */
class CityListFilter(val owner: Any?, val kind: Int) : ConfigCallback {
    constructor(items: ArrayList<CityItem>) : this(items, 1)

    @Suppress("UNCHECKED_CAST")
    val items: MutableList<CityItem>
        get() = owner as MutableList<CityItem>

    override fun onFetchComplete(successful: Boolean) {
        (owner as WelcomePresenter).onConfigFetched(successful)
    }
}
