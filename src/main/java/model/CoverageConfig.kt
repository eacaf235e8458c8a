package model

/** Coverage-map settings from remote config: zoom limits, the 5G switch and the network-rank zoom range. */
data class CoverageConfig(
    val defaultCoverageZoom: Int,
    val coverageMinZoom: Int,
    val coverageMaxZoom: Int,
    val enabled: Boolean,
    val rankMinZoom: Int,
    val rankMaxZoom: Int
)
