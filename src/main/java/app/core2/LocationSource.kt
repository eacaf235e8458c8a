package app.core2

import app.config.GeoLocation

/** The last location fix known, or null (the server-response job picks its nearest server by it). */
interface LocationSource {
    val lastLocation: GeoLocation?
}
