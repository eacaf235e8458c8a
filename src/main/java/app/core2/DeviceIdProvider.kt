/*
 * Returns a persistent device id: the value stored under "DEVICE_ID_TIME" if present, otherwise a
 * new time-plus-random id that is saved before being returned, so later calls reuse it.
 */
package app.core2

import app.measure.MeasurementHelper
import app.util.IdGenerator

class DeviceIdProvider(val repository: KeyValueRepository, val dateTimeRepository: MeasurementHelper) {
    fun getDeviceId(): String {
        val storedId = repository.getString("DEVICE_ID_TIME", null)
        return if (!(storedId == null || storedId.length == 0)) {
            "Device id - $storedId"
            storedId

        } else {
            val timeMillis = dateTimeRepository.getTimeMillis()
            val randomPart = StringBuilder(8)
            for (i in 1..8) {
                // Each of the 8 picks takes one of the 62 characters, at index 0 to 61.
                randomPart.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"[IdGenerator.random.nextInt(62)])
            }
            // Example: time 1234 with picks "K9zQ0aLm" gives "1234_K9zQ0aLm".
            val generateId = "${timeMillis}_${randomPart.toString()}"
            "Generate device id - $generateId"

            repository.putString("DEVICE_ID_TIME", generateId)
            generateId
        }
    }

}
