package app.location

import app.config.GeoLocation

/** Told of each new device location. */
interface LocationImprovedObserver {
    fun onLocationChanged(deviceLocation: GeoLocation)
}

/** Told when the stored device location has expired. */
interface LocationExpiredObserver
