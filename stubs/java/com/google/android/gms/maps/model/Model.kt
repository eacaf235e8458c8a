// Stand-in for the model types of play-services-maps (com.google.android.gms.maps.model), which
// is not served: plain value types and the tile-overlay contract the app's code calls.
package com.google.android.gms.maps.model

import android.content.Context
import com.google.android.gms.maps.GoogleMap

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

data class LatLngBounds(@JvmField val southwest: LatLng, @JvmField val northeast: LatLng)

data class VisibleRegion(
    @JvmField val nearLeft: LatLng,
    @JvmField val nearRight: LatLng,
    @JvmField val farLeft: LatLng,
    @JvmField val farRight: LatLng,
    @JvmField val latLngBounds: LatLngBounds
)

/** A map style as JSON; the stand-in keeps the text and draws no base map from it. */
class MapStyleOptions(val json: String) {
    companion object {
        @JvmStatic
        fun loadRawResourceStyle(context: Context, resourceId: Int): MapStyleOptions =
            MapStyleOptions(context.resources.openRawResource(resourceId).bufferedReader().use { it.readText() })
    }
}

/** One tile image: PNG bytes of width x height pixels. */
class Tile(@JvmField val width: Int, @JvmField val height: Int, @JvmField val data: ByteArray?)

/** Supplies the tile images of an overlay; called off the main thread, as the real map does. */
interface TileProvider {
    fun getTile(x: Int, y: Int, zoom: Int): Tile?

    companion object {
        @JvmField
        val NO_TILE = Tile(-1, -1, null)
    }
}

class TileOverlayOptions {
    var fadeIn = true
        private set
    var tileProvider: TileProvider? = null
        private set

    fun fadeIn(fadeIn: Boolean): TileOverlayOptions = apply { this.fadeIn = fadeIn }
    fun tileProvider(provider: TileProvider): TileOverlayOptions = apply { tileProvider = provider }
}

class TileOverlay internal constructor(private val map: GoogleMap, val options: TileOverlayOptions) {
    fun remove() = map.removeOverlay(this)
    fun clearTileCache() = map.refreshTiles()
}

class Marker(val position: LatLng, val title: String?)
