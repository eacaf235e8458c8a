package com.raltatia.sdk.common.measurements.base

import android.telephony.ServiceState

/** Reads the NR state from the service state's own text form ("nrState=..."). */
class ServiceStateParcelMapper {
    fun mapNrState(serviceState: ServiceState?): Int? {
        val name = Regex("nrState=([A-Z_]+)").find(serviceState?.toString() ?: return null)?.groupValues?.get(1)
        return NrState.values().firstOrNull { it.name == name }?.value
    }
}
