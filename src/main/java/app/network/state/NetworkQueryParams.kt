package app.network.state

/** The coverage query of a map viewport: its bounds, zoom, and operator ids and network types (empty = all). */
data class NetworkQueryParams(
    val north: Double,
    val east: Double,
    val south: Double,
    val west: Double,
    val zoom: Float,
    val networkIds: List<Int>,
    val networkTypes: List<String>
)
