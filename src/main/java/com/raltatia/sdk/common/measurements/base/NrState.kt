/*
 * Maps NR state names to fixed int codes, 0 through 3.
 */
package com.raltatia.sdk.common.measurements.base

enum class NrState(val value: Int) {
    NONE(0), RESTRICTED(1), NOT_RESTRICTED(2), CONNECTED(3)
}
