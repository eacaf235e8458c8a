package json

/** The JSON optional readers in the (key, json) form. */
typealias JsonUtils = app.speedtest.util.SpeedTestUtils
