/*
 * Trigger source for the LOCATION_HAS_IMPROVED event: while a listener is set, it sits in the
 * repository's improved-location listeners, and each location change it receives re-runs the
 * inherited trigger check. A task's location counts as improved when the device has moved at least
 * the configured minimum distance from the task's saved location and the current device location
 * passes validation. The repository must be a LocationRepositoryImpl, because both the setter and
 * the check cast to it.
 */
package app.core2

import android.location.Location
import app.config.GeoLocation
import app.config3.ScheduledTask
import app.config3.TriggerListener
import app.location.LocationImprovedObserver
import app.location.LocationRepository
import app.measure.MeasurementHelper
import app.logging.AppLogger
import app.trigger.ConnectionTriggerType
import app.trigger.TriggerType
import app.validation.LocationValidator

class LocationImprovedTrigger(locationRepository: LocationRepository, val locationValidator: LocationValidator) : LocationTriggerBase(locationRepository), LocationImprovedObserver {
    var task: TriggerListener? = null
    val eventTypes: List<TriggerType> = listOf(TriggerType.LOCATION_HAS_IMPROVED)
    val triggerType = ConnectionTriggerType.LOCATION_HAS_IMPROVED_TRIGGER
    override fun getCategory(): ConnectionTriggerType = triggerType

    override fun getTriggerTypes(): List<TriggerType> {
        return eventTypes
    }

    override var listener: TriggerListener?
        get() = task
        set(listener) {
        task = listener
        val repository = locationRepository as LocationRepositoryImpl
        if (listener == null) {
            // Membership is read under the listener list's lock; adding is skipped when the
            // trigger is already registered, which keeps one entry per trigger.
            val contains = synchronized(repository.improvedListeners) {
                repository.improvedListeners.contains(this)
            }
            if (contains) {
                repository.removeImprovedListener(this)
            }
        } else {
            if (!repository.isImprovedListenerRegistered(this)) {
                repository.addImprovedListener(this)
            }
        }
    }

    override fun isLocationValid(task: ScheduledTask): Boolean {
        val deviceLocation = (locationRepository as LocationRepositoryImpl).deviceLocation
        val lastLocation = task.getLocation()
        val validator = locationValidator
        task.prepare()
        deviceLocation.toString()
        lastLocation.toString()
        AppLogger.log()
        // Distance in metres from the task's location to the current device location
        val results = FloatArray(1)
        Location.distanceBetween(
            lastLocation.latitude,
            lastLocation.longitude,
            deviceLocation.latitude,
            deviceLocation.longitude,
            results
        )
        val distanceBetween = results[0]
        val improvedDistanceAllowed = (validator.configRepository as ConfigRepository).getSettings().getLocationSettings().getValidation().getMinDistance()
        task.prepare()
        // Example: 120 m against a minimum of 100 goes on to check the device location; 80 m
        // returns false at once because && short-circuits.
        return distanceBetween >= improvedDistanceAllowed && deviceLocation.isValid(
            validator.clock as MeasurementHelper,
            validator.configRepository.getSettings().getLocationSettings().getValidation()
        )
    }

    /**
     * The passed location is not used; isLocationValid reads the device location from the
     * repository.
     */
    override fun onLocationChanged(deviceLocation: GeoLocation) {
        checkTriggers()
    }
}
