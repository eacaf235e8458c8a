package app.location.request

import app.presenter.WelcomePresenter
import remoteconfig.ConfigCallback

/** Merged roles; kind 3 hands the remote-config fetch's outcome to the welcome presenter. */
class CityListFilter(val owner: Any?, val kind: Int) : ConfigCallback {
    override fun onFetchComplete(successful: Boolean) {
        (owner as WelcomePresenter).onConfigFetched(successful)
    }
}
