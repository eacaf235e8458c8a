package app.config

import app.core2.LocationValidation
import app.measure.MeasurementHelper

/** A location fix; time 0 means no fix. */
data class GeoLocation(val latitude: Double = 0.0, val longitude: Double = 0.0, val time: Long = 0L) {
    /** A fix that is no older than the validation's maximum age. */
    fun isValid(dateTimeRepository: MeasurementHelper, validation: LocationValidation): Boolean =
        time > 0L && dateTimeRepository.getTimeMillis() - time <= validation.getMaxAgeMillis()
}
