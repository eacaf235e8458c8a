package network

enum class NetworkGeneration { UNKNOWN, TWO_G, THREE_G, FOUR_G, FIVE_G, IWLAN }
