// Stand-in for play-services-maps' GoogleMap, which is not served. No base map is drawn; the
// stand-in keeps the camera (Web Mercator, 256 dp tiles), works out the visible region from the
// view's size, calls the camera-idle listener after every move and asks each tile overlay's
// TileProvider for the tiles of the visible region (on a worker thread, as the real map does).
package com.google.android.gms.maps

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.VisibleRegion
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

class GoogleMap internal constructor(private val view: MapView) {

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    /** The map's projection: only the visible region is offered. */
    inner class Projection {
        val visibleRegion: VisibleRegion
            get() {
                val w = widthDp() / 2.0
                val h = heightDp() / 2.0
                val farLeft = toLatLng(-w, -h)
                val nearRight = toLatLng(w, h)
                val farRight = LatLng(farLeft.latitude, nearRight.longitude)
                val nearLeft = LatLng(nearRight.latitude, farLeft.longitude)
                return VisibleRegion(nearLeft, nearRight, farLeft, farRight, LatLngBounds(nearLeft, farRight))
            }
    }

    private val main = Handler(Looper.getMainLooper())
    private val worker: ExecutorService = Executors.newSingleThreadExecutor { r -> Thread(r, "map-tiles").apply { isDaemon = true } }
    private var idleListener: OnCameraIdleListener? = null
    private var markerListener: OnMarkerClickListener? = null
    private var minZoom = 2f
    private var maxZoom = 21f
    internal val overlays: MutableList<TileOverlay> = java.util.concurrent.CopyOnWriteArrayList()
    /** Tiles fetched per overlay, keyed "z/x/y"; read by MapView when it draws. */
    internal val tiles = HashMap<TileOverlay, MutableMap<String, Bitmap?>>()

    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), minZoom)
        private set
    var mapStyle: MapStyleOptions? = null
        private set
    val uiSettings = UiSettings()
    var isMyLocationEnabled = false
    val projection: Projection get() = Projection()

    fun setMapStyle(style: MapStyleOptions?): Boolean {
        mapStyle = style
        return true
    }

    fun setMinZoomPreference(zoom: Float) { minZoom = zoom }
    fun setMaxZoomPreference(zoom: Float) { maxZoom = zoom }
    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) { idleListener = listener }
    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerListener = listener }

    fun moveCamera(update: CameraUpdate) {
        val zoom = (update.zoom ?: cameraPosition.zoom).coerceIn(minZoom, maxZoom)
        cameraPosition = CameraPosition(update.target ?: cameraPosition.target, zoom)
        refreshTiles()
        view.invalidate()
        // The real map reports idle once the camera has settled.
        main.post { idleListener?.onCameraIdle() }
    }

    /** The move is made at once (no frames in between), then the camera is idle. */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun addTileOverlay(options: TileOverlayOptions): TileOverlay {
        val overlay = TileOverlay(this, options)
        overlays.add(overlay)
        tiles[overlay] = HashMap()
        refreshTiles()
        return overlay
    }

    fun removeOverlay(overlay: TileOverlay) {
        overlays.remove(overlay)
        tiles.remove(overlay)
        view.invalidate()
    }

    fun clear() {
        overlays.clear()
        tiles.clear()
        view.invalidate()
    }

    /** Asks each overlay's provider for the visible tiles it does not have yet. */
    fun refreshTiles() {
        val z = floor(cameraPosition.zoom).toInt()
        val region = projection.visibleRegion
        val n = 1 shl z
        val x0 = tileX(region.farLeft.longitude, n); val x1 = tileX(region.nearRight.longitude, n)
        val y0 = tileY(region.farLeft.latitude, n); val y1 = tileY(region.nearRight.latitude, n)
        for (overlay in overlays.toList()) {
            val provider = overlay.options.tileProvider ?: continue
            val have = tiles[overlay] ?: continue
            for (x in x0..x1) for (y in y0..y1) {
                val key = "$z/$x/$y"
                if (have.containsKey(key)) continue
                have[key] = null
                worker.execute {
                    // An overlay removed meanwhile needs its tiles no more.
                    if (!overlays.contains(overlay)) return@execute
                    val tile = try { provider.getTile(x, y, z) } catch (e: RuntimeException) { null }
                    val data = tile?.data
                    val bitmap = if (data != null) BitmapFactory.decodeByteArray(data, 0, data.size) else null
                    main.post {
                        tiles[overlay]?.let { if (bitmap != null) it[key] = bitmap }
                        view.invalidate()
                    }
                }
            }
        }
    }

    /** Screen offset from the view's centre, in dp, to latitude and longitude. */
    internal fun toLatLng(dx: Double, dy: Double): LatLng {
        val world = 256.0 * 2.0.pow(cameraPosition.zoom.toDouble())
        val px = lonToX(cameraPosition.target.longitude) * world + dx
        val py = latToY(cameraPosition.target.latitude) * world + dy
        val lon = px / world * 360.0 - 180.0
        val lat = Math.toDegrees(atan(kotlin.math.sinh(PI * (1 - 2 * py / world))))
        return LatLng(lat.coerceIn(-85.0, 85.0), lon)
    }

    internal fun widthDp(): Double = view.sizePx().first / view.resources.displayMetrics.density.toDouble()
    internal fun heightDp(): Double = view.sizePx().second / view.resources.displayMetrics.density.toDouble()

    companion object {
        internal fun lonToX(lon: Double) = (lon + 180.0) / 360.0
        internal fun latToY(lat: Double): Double {
            val r = Math.toRadians(lat)
            return (1 - ln(tan(r) + 1 / kotlin.math.cos(r)) / PI) / 2
        }
        private fun tileX(lon: Double, n: Int) = floor(lonToX(lon) * n).toInt().coerceIn(0, n - 1)
        private fun tileY(lat: Double, n: Int) = floor(latToY(lat) * n).toInt().coerceIn(0, n - 1)
    }
}
