package cellular

/** Network-type classes that have their own server-selection latency threshold. */
enum class CellularNetworkType {
    FOUR_G,
    THREE_G_P,
    THREE_G,
    TWO_G_P,
    TWO_G,
    UNKNOWN
}
