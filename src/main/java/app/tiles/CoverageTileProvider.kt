package app.tiles

import app.coveragedata.CoverageRepository
import app.network.state.FilterSettings
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import remoteconfig.RemoteConfigRepository
import java.io.IOException

/** The coverage tiles of the map's tile overlay, fetched for the current filter settings. */
class CoverageTileProvider(
    private val repository: CoverageRepository,
    private val remoteConfig: RemoteConfigRepository
) : TileProvider {
    @Volatile
    var filterSettings: FilterSettings? = null

    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        val filter = filterSettings ?: return TileProvider.NO_TILE
        return try {
            Tile(256, 256, repository.getTile(x, y, zoom, filter, remoteConfig.getCoverageConfig().show5G))
        } catch (e: IOException) {
            // null tells the map to try the tile again later.
            null
        }
    }
}
