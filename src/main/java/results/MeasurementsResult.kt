/*
 * Parses a JSON result into measurements, one per array entry and in array order. Each entry
 * requires measurementId. Its four sub-objects are optional and become null when absent, but
 * fields inside a present sub-object are mostly required.
 */
package results

import org.json.JSONObject

/** The device's network measurements taken with a test, one per subscription. */
class MeasurementsResult(val measurements: List<Measurement>) {
    class SubscriptionInfo(val isDefault: Boolean)
    class NetworkState(val signalLevel: Int, val networkTypeName: String?)
    class WifiInfo(val ipAddress: Int?, val ssid: String?)
    class LocationInfo(val latitude: Double, val longitude: Double)
    class Measurement(
        val measurementId: Long,
        val subscriptionInfo: SubscriptionInfo?,
        val networkState: NetworkState?,
        val wifiInfo: WifiInfo?,
        val locationInfo: LocationInfo?
    )

    companion object {
        /** {"measurements": [{"measurementId", "subscriptionInfo": {"isDefault"}, "networkState": {...}, ...}]} */
        @JvmField
        val PARSER = ResultParser { data ->
            val array = data.getJSONArray("measurements")
            // An empty array gives an empty list. Any missing required key throws a JSONException
            // out of the parser.
            MeasurementsResult((0 until array.length()).map { i ->
                val entry = array.getJSONObject(i)
                // A missing networkTypeName or ssid becomes an empty string rather than null
                // because optString is used; only a missing ipAddress becomes null.
                Measurement(
                    entry.getLong("measurementId"),
                    entry.optJSONObject("subscriptionInfo")?.let { SubscriptionInfo(it.getBoolean("isDefault")) },
                    entry.optJSONObject("networkState")?.let { NetworkState(it.getInt("signalLevel"), it.optString("networkTypeName")) },
                    entry.optJSONObject("wifiInfo")?.let { WifiInfo(if (it.has("ipAddress")) it.getInt("ipAddress") else null, it.optString("ssid")) },
                    entry.optJSONObject("locationInfo")?.let { LocationInfo(it.getDouble("latitude"), it.getDouble("longitude")) }
                )
            })
        }
    }
}
