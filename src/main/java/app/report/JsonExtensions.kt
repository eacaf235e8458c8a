package app.report

import app.speedtest.util.SpeedTestUtils
import org.json.JSONObject

/** ReportMapper's form of SpeedTestUtils.putIfNotNull. */
internal fun JSONObject.putIfNotNull(key: String, value: Any?) = SpeedTestUtils.putIfNotNull(this, key, value)
