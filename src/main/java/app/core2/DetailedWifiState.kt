/*
 * Immutable value pairing a time with state and detailed-state strings, compared by all three
 * fields.
 */
package app.core2

data class DetailedWifiState(val time: Long, val state: String, val detailedState: String)
