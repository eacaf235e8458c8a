package network

enum class NetworkGeneration {
    UNKNOWN, TWO_G, THREE_G, FOUR_G, FIVE_G, IWLAN;

    companion object {
        /** The generation with this name; UNKNOWN for any other value. */
        @JvmStatic
        fun fromValue(value: String): NetworkGeneration = values().firstOrNull { it.name == value } ?: UNKNOWN
    }
}
