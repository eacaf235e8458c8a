package app.coveragemap

/** The filter can be opened once the operators of the map's viewport are known. */
class NetworkFilterAccess(private val presenter: CoverageMapPresenter) {
    fun isAvailable(): Boolean = presenter.operatorNetworks.size > 1
}
