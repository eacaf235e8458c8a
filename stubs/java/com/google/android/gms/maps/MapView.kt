// Stand-in for play-services-maps' MapView, which is not served: a plain view with no base map
// that hands out a GoogleMap stand-in and draws the tile overlays' images where they fall.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import kotlin.math.pow

class MapView(context: Context) : FrameLayout(context) {
    private val map = GoogleMap(this)
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    init {
        setWillNotDraw(false)
        setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8))
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
    fun onLowMemory() {}
    fun onSaveInstanceState(outState: Bundle) {}

    /** The real MapView fills its parent (its own children match it), whatever size it is added with. */
    override fun setLayoutParams(params: android.view.ViewGroup.LayoutParams) {
        params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        params.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT
        super.setLayoutParams(params)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        map.refreshTiles()
    }

    /** The laid-out size, or the screen's while the view has none yet. */
    internal fun sizePx(): Pair<Int, Int> =
        if (width > 0 && height > 0) Pair(width, height)
        else Pair(resources.displayMetrics.widthPixels, resources.displayMetrics.heightPixels)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val density = resources.displayMetrics.density
        val camera = map.cameraPosition
        val worldPx = 256.0 * 2.0.pow(camera.zoom.toDouble()) * density
        val left = GoogleMap.lonToX(camera.target.longitude) * worldPx - width / 2.0
        val top = GoogleMap.latToY(camera.target.latitude) * worldPx - height / 2.0
        for (overlay in map.overlays) {
            for ((key, bitmap) in map.tiles[overlay] ?: continue) {
                if (bitmap == null) continue
                val (z, x, y) = key.split('/').map { it.toInt() }
                val size = worldPx / (1 shl z)
                // Edges rounded from the same grid, so that neighbouring tiles meet without gap or overlap.
                val rect = Rect(Math.round(x * size - left).toInt(), Math.round(y * size - top).toInt(),
                    Math.round((x + 1) * size - left).toInt(), Math.round((y + 1) * size - top).toInt())
                canvas.drawBitmap(bitmap, null, rect, paint)
            }
        }
    }
}
