/*
 * Base for location triggers, holding the repository as a JVM field and requiring a per-task
 * validity check.
 */
package app.core2

import app.config3.ScheduledTask
import app.location.LocationRepository
import app.trigger.TriggerDataSource

abstract class LocationTriggerBase(@JvmField val locationRepository: LocationRepository) : TriggerDataSource() {
    abstract fun isLocationValid(task: ScheduledTask): Boolean
}
