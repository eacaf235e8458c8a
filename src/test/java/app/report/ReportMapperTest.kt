/*
 * Checks ReportMapper.transform on a MeasurementRecord, which yields a map, and on a DeviceInfo,
 * which yields a JSONObject. The permission mapper doubles its input, so a mapped permission value
 * can be told apart from the raw one.
 */
package app.report

import app.config.DeviceInfo
import io.sentry.hints.LambdaMapper
import measurement.DataSettings
import measurement.LocationInfo
import measurement.MeasurementRecord
import measurement.PermissionStates
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** ReportMapper's rules: flags as 1/0, location only with both coordinates, permissions through the mapper, phone count -1. */
@RunWith(RobolectricTestRunner::class)
class ReportMapperTest {
    /**
     * A raw permission of 1 comes back as 2 through this mapper; 0 stays 0.
     */
    private val doubled = LambdaMapper { (it as Int) * 2 }

    @Test
    fun recordFieldsFollowTheReportRules() {
        val base = MeasurementRecord(1L, 2L, "t", "CORE", "", 5L, dataSettings = DataSettings(dataEnabled = true, airplaneModeOn = false),
            permissionStates = PermissionStates(1, 0, 0, 0, 0), locationInfo = LocationInfo(latitude = 1.5, accuracy = 3.0))
        @Suppress("UNCHECKED_CAST")
        val map = ReportMapper(doubled, 0).transform(base) as Map<String, Any?>
        assertEquals(1, map["DATA_ENABLED"])
        assertEquals(0, map["IS_AIRPLANE_MODE_ON"])
        assertEquals(2, map["PM_READ_PHONE_STATE"])
        // The base record has latitude and accuracy but no longitude, so no location keys are
        // written at all, not even accuracy.
        assertFalse(map.containsKey("LATITUDE") || map.containsKey("LOC_ACCURACY"))
        assertEquals(5L, map["TIME"])

        @Suppress("UNCHECKED_CAST")
        val located = ReportMapper(doubled, 0).transform(base.copy(locationInfo = LocationInfo(latitude = 1.5, longitude = 2.5, accuracy = 3.0))) as Map<String, Any?>
        assertEquals(3.0, located["LOC_ACCURACY"])

        val device = ReportMapper(doubled, 2).transform(DeviceInfo(model = "M", pmReadPhoneState = 0, pmReadBasicPhoneState = 0,
            pmAccessFineLocation = 1, pmAccessCoarseLocation = 1, pmAccessBackgroundLocation = 0)) as JSONObject
        // PHONE_COUNT is -1 even though this mapper was built with 2.
        assertEquals(-1, device.getInt("PHONE_COUNT"))
        assertEquals(2, device.getInt("PM_ACCESS_FINE_LOCATION"))
        assertTrue(device.has("SDK_GENERATION"))
    }
}
