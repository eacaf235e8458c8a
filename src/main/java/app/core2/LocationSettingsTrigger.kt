/*
 * Trigger source for location-setting changes, covering the enabled and disabled states of both
 * mandatory and optional location. Setting a listener adds this trigger to the settings
 * repository's listener collection, and clearing it removes the trigger, with every access locked
 * on that collection.
 */
package app.core2

import app.config3.TriggerListener
import app.trigger.ConnectionTriggerType
import app.trigger.TriggerDataSource
import app.trigger.TriggerType

class LocationSettingsTrigger(val locationSettingsRepository: LocationSettingsRepository) : TriggerDataSource() {

    var task: TriggerListener? = null

    val eventTypes: List<TriggerType> = listOf(
        TriggerType.LOCATION_ENABLED_MANDATORY,
        TriggerType.LOCATION_DISABLED_MANDATORY,
        TriggerType.LOCATION_ENABLED_OPTIONAL,
        TriggerType.LOCATION_DISABLED_OPTIONAL
    )
    val triggerType = ConnectionTriggerType.LOCATION_SETTINGS_UPDATED_TRIGGER
    override fun getCategory(): ConnectionTriggerType = triggerType

    override fun getTriggerTypes(): List<TriggerType> {
        return eventTypes
    }

    override var listener: TriggerListener?
        get() = task
        set(listener) {
        task = listener
        if (listener == null) {
            synchronized(locationSettingsRepository.listeners) {
                locationSettingsRepository.listeners.remove(this)
            }
        } else {
            registerListener()
        }
    }

    fun registerListener() {
        // The check and the add share one lock, so concurrent registrations cannot insert the
        // trigger twice.
        synchronized(locationSettingsRepository.listeners) {
            if (!locationSettingsRepository.listeners.contains(this)) {
                locationSettingsRepository.listeners.add(this)
            }
        }
    }
}
