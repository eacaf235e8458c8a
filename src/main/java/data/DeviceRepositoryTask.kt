package data

import locator.DeviceRepository

/** A device-state step run on the device repository's executor; kind 0 stores the last known location. */
class DeviceRepositoryTask(val deviceRepository: DeviceRepository, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> deviceRepository.lastKnownLocation()?.let {
                deviceRepository.preferences.putString("key_last_location", "${it.latitude},${it.longitude},${it.time}")
            }
        }
    }
}
