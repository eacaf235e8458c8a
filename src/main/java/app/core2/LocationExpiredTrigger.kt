/*
 * Trigger source for the LOCATION_EXPIRED event that attaches itself to the location repository as
 * an observer while a listener is set and detaches when the listener is cleared. Membership checks
 * and changes happen under a lock on the repository object, so the trigger is registered at most
 * once. Validity is judged from the task's stored location, using the validator's clock and the
 * location validation settings.
 */
package app.core2

import app.config3.ScheduledTask
import app.config3.TriggerListener
import app.location.LocationExpiredObserver
import app.location.LocationRepository
import app.measure.MeasurementHelper
import app.trigger.ConnectionTriggerType
import app.trigger.TriggerType
import app.validation.LocationValidator

class LocationExpiredTrigger(locationRepository: LocationRepository, val locationValidator: LocationValidator) : LocationTriggerBase(locationRepository), LocationExpiredObserver {
    var task: TriggerListener? = null
    val eventTypes: List<TriggerType> = listOf(TriggerType.LOCATION_EXPIRED)
    val triggerType = ConnectionTriggerType.LOCATION_EXPIRED_TRIGGER
    override fun getCategory(): ConnectionTriggerType = triggerType

    override fun getTriggerTypes(): List<TriggerType> {
        return eventTypes
    }

    override var listener: TriggerListener?
        get() = task
        set(listener) {
        task = listener
        if (listener == null) {
            synchronized(locationRepository) {
                // The check and the removal share one lock, so membership cannot change between
                // them; the cast fails unless the repository is a LocationRepositoryImpl.
                if ((locationRepository as LocationRepositoryImpl).isListening(this)) {
                    locationRepository.removeListener(this)
                }
            }
        } else {
            registerListener()
        }
    }

    fun registerListener() {
        synchronized(locationRepository) {
            if (!(locationRepository as LocationRepositoryImpl).isListening(this)) {
                locationRepository.addListener(this)
            }
        }
    }


    /**
     * The validator's clock must be a MeasurementHelper and its configRepository a ConfigRepository.
     */
    override fun isLocationValid(task: ScheduledTask): Boolean {
        val lastLocation = task.getLocation()
        val validator = locationValidator
        return lastLocation.isValid(
            validator.clock as MeasurementHelper,
            (validator.configRepository as ConfigRepository).getSettings().getLocationSettings().getValidation()
        )
    }
}
