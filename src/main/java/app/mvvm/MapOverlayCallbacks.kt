package app.mvvm

/** What the coverage presenter asks of the map: clear every overlay, or rebuild the tile overlay. */
interface MapOverlayCallbacks {
    fun clearMapOverlays()
    fun refreshTileOverlay()
}
