package cellular

/** Radio generation of a TelephonyManager network type. */
enum class CellularGeneration {
    IWLAN,
    FOUR_G,
    THREE_POINT5_G,
    THREE_G,
    TWO_G,
    UNKNOWN
}
