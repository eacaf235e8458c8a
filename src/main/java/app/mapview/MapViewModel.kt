package app.mapview

import app.mvvm.BaseViewModel

/** View model of a MapViewFragment: told when its map is ready. */
abstract class MapViewModel : BaseViewModel() {
    val mapStatus = MapStatus()

    abstract fun onMapReady()

    class MapStatus {
        @Volatile
        var isReady = false
            private set

        fun markReady() {
            isReady = true
        }
    }
}
