package com.raltatia.sdk.common.measurements.base

import android.telephony.ServiceState

/** Finds the NR state in the service state's text through the configured patterns (group 1 is the state name). */
class NrStateRegexMatcher {
    fun match(serviceState: ServiceState?, patterns: List<String>): Int? {
        val text = serviceState?.toString() ?: return null
        for (pattern in patterns) {
            val name = Regex(pattern).find(text)?.groupValues?.getOrNull(1) ?: continue
            return NrState.values().firstOrNull { it.name == name }?.value ?: -1
        }
        return null
    }
}
