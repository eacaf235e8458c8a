package app.core2

import app.config.GeoLocation

/** Also imported as app.network.state.LocationRepository. */
open class LocationRepository : LocationSource {
    override val lastLocation: GeoLocation? get() = null
}
