/*
 * Fetches coverage data over HTTP with OkHttp: operator lists parsed by Moshi, city lists parsed
 * with org.json, and raw tile images. Every request goes through fetch, which throws IOException
 * on a non-success status. Callers therefore get either parsed data or an exception, never a
 * partial result. All URLs are built from one base address read at construction.
 */
package app.coveragedata

import android.content.Context
import app.mapdata.CityItem
import app.network.state.FilterSettings
import app.network.state.NetworkQueryParams
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The coverage server: operators of a viewport, coverage tiles and the city list. The address is
 * the coverage_server_url setting (the system property coverage.server.url overrides it).
 */
class CoverageRepository(context: Context) {
    /**
     * HttpUrl.get throws IllegalArgumentException for an address that is not a valid http or https
     * URL, so construction fails on a bad setting.
     */
    private val baseUrl: HttpUrl = HttpUrl.get(System.getProperty("coverage.server.url") ?: context.getString(R.string.coverage_server_url))
    /**
     * A connection must open within 10 s, and each read may wait at most 20 s.
     */
    private val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build()
    private val operatorsAdapter: JsonAdapter<List<OperatorNetwork>> =
        Moshi.Builder().build().adapter(Types.newParameterizedType(List::class.java, OperatorNetwork::class.java))

    @Throws(IOException::class)
    fun getOperators(params: NetworkQueryParams): List<OperatorNetwork> {
        // Example: bounds 52.6, 13.5, 52.3, 13.2 at zoom 10 give
        // operators?north=52.6&east=13.5&south=52.3&west=13.2&zoom=10 under the base path.
        val url = baseUrl.newBuilder().addPathSegment("operators")
            .addQueryParameter("north", params.north.toString())
            .addQueryParameter("east", params.east.toString())
            .addQueryParameter("south", params.south.toString())
            .addQueryParameter("west", params.west.toString())
            .addQueryParameter("zoom", params.zoom.toString())
            .build()
        // A body of JSON null gives an empty list; malformed or mistyped JSON makes Moshi throw.
        return operatorsAdapter.fromJson(fetch(url).decodeToString()) ?: emptyList()
    }

    @Throws(IOException::class)
    fun getCities(): List<CityItem> {
        // Expects a top-level JSON array. A missing or mistyped field makes getString or getDouble
        // throw JSONException, which fails the whole list.
        val array = JSONArray(fetch(baseUrl.newBuilder().addPathSegment("cities").build()).decodeToString())
        return (0 until array.length()).map {
            val city = array.getJSONObject(it)
            CityItem(city.getString("name"), city.getString("countryName"), city.getDouble("latitude"), city.getDouble("longitude"))
        }
    }

    /** One coverage tile (PNG) for the filter's operator (0 = all) and network types. */
    @Throws(IOException::class)
    fun getTile(x: Int, y: Int, zoom: Int, filter: FilterSettings, show5G: Boolean): ByteArray {
        // Example: 2G3G and 5G chosen with show5G false gives types=2G3G. With nothing chosen the
        // parameter is an empty string.
        val types = ArrayList<String>()
        if (filter.has2G3G) types.add("2G3G")
        if (filter.has4G) types.add("4G")
        if (filter.has5G && show5G) types.add("5G")
        // The path is tiles/zoom/x/y.png: zoom 12, x 2200, y 1343 gives tiles/12/2200/1343.png.
        val url = baseUrl.newBuilder().addPathSegment("tiles").addPathSegment(zoom.toString())
            .addPathSegment(x.toString()).addPathSegment("$y.png")
            .addQueryParameter("networkId", filter.networkId.toString())
            .addQueryParameter("types", types.joinToString(","))
            .build()
        return fetch(url)
    }

    private fun fetch(url: HttpUrl): ByteArray {
        // use closes the response, so the connection is released even when an exception is thrown.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
            // The whole body is read into memory before the response is closed.
            return response.body()!!.bytes()
        }
    }
}
