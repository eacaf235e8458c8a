package app.config3

import app.config.GeoLocation

/** A scheduled task, as the code that filters, reports or triggers on it sees it. */
interface ScheduledTask {
    val name: String

    /** The stored task's id; 0 for a reporter that is not a stored task. */
    val id: Long get() = 0L

    /** The SSID regex of the task's Wi-Fi-network trigger; null when it has none. */
    val pattern: String? get() = null

    /** Where the task last ran; no fix (time 0) if it has not. */
    fun getLocation(): GeoLocation = GeoLocation()

    /** Brings the task's state up to date before a check reads it. */
    fun prepare() {}
}
