/*
 * Supplies one dependency from the owner's component scope, chosen by the kind code: 0 a
 * LocationPermissionChecker, 1 a RemoteConfigRepository, 2 a CoverageRepository, 3 a
 * GoogleMapManager, and any other kind a LocationPermissionChecker. Nothing is cached here, so
 * each invoke resolves again.
 */
package app.coveragemap2

import android.content.ComponentCallbacks

import app.permission.LocationPermissionChecker

import remoteconfig.RemoteConfigRepository

import app.coveragedata.CoverageRepository

import app.maps.GoogleMapManager

import app.di.componentScope

class DependencyProvider(
    val owner: ComponentCallbacks,
    val kind: Int
): () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                return owner.componentScope().resolve(null, LocationPermissionChecker::class, null)
            }
            1 -> {
                return owner.componentScope().resolve(null, RemoteConfigRepository::class, null)
            }
            2 -> {
                return owner.componentScope().resolve(null, CoverageRepository::class, null)
            }
            3 -> {
                return owner.componentScope().resolve(null, GoogleMapManager::class, null)
            }
            else -> {
                return owner.componentScope().resolve(null, LocationPermissionChecker::class, null)
            }
        }
    }
}
