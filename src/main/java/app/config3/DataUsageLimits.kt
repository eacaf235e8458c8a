/*
 * Pairs a kilobyte allowance and a day count with an app status mode.
 */
package app.config3

import app.core.AppStatusMode

data class DataUsageLimits(
    val kilobytes: Long,
    val days: Long,
    val appStatusMode: AppStatusMode,
)
