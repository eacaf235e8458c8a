package model

/** Coverage-map settings from remote config: zoom limits, the 5G switch and the network-rank zoom range. */
data class CoverageConfig(
    val defaultCoverageZoom: Int,
    val coverageMinZoom: Int,
    val coverageMaxZoom: Int,
    val enabled: Boolean,
    val rankMinZoom: Int,
    val rankMaxZoom: Int
) {
    /** The 5G switch and the zooms under the names the coverage map reads. */
    val show5G: Boolean get() = enabled
    val defaultZoom: Float get() = defaultCoverageZoom.toFloat()
    val minZoom: Float get() = coverageMinZoom.toFloat()
    val maxZoom: Float get() = coverageMaxZoom.toFloat()
}
