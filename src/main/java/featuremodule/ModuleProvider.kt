/*
 * Builds the coverage-map DI module. The permission checker, repository and tile provider are
 * declared with single, while the map manager and presenter are declared with factory. Their
 * constructor arguments come through get().
 */
package featuremodule

import app.coveragedata.CoverageRepository
import app.coveragemap.CoverageMapPresenter
import app.maps.GoogleMapManager
import app.permission.LocationPermissionChecker
import app.tiles.CoverageTileProvider
import module.Module

/** The coverage map: its presenter, data, tiles, map holder and location-permission checks. */
object ModuleProvider {
    @JvmStatic
    fun provide() = Module().apply {
        single { LocationPermissionChecker(context, get()) }
        single { CoverageRepository(context) }
        single { CoverageTileProvider(get(), get()) }
        factory { GoogleMapManager() }
        factory { CoverageMapPresenter(context, get(), get(), get()) }
    }
}
