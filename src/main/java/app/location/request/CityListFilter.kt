package app.location.request

import app.mapdata.CityItem
import app.presenter.WelcomePresenter
import app.tasks.TaskFuture
import remoteconfig.ConfigCallback

/**
 * Merged roles; kind 0 hands a location operation's task outcome to the operation; kind 3 hands
 * the remote-config fetch's outcome to the welcome presenter; kind 1 (the list constructor)
 * holds the city list that the coverage map's search filters.
 */
class CityListFilter(val owner: Any?, val kind: Int) : ConfigCallback, TaskFuture.Listener {
    constructor(items: ArrayList<CityItem>) : this(items, 1)

    @Suppress("UNCHECKED_CAST")
    val items: MutableList<CityItem>
        get() = owner as MutableList<CityItem>

    override fun onFetchComplete(successful: Boolean) {
        (owner as WelcomePresenter).onConfigFetched(successful)
    }

    override fun onComplete(future: TaskFuture) {
        (owner as ClientOperation).onResult(future.result)
    }
}
