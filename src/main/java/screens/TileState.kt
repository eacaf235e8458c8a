package screens

/** How a tile of the app chooser shows: an empty slot, an app that can be chosen, or a chosen app. */
enum class TileState {
    EMPTY,
    AVAILABLE,
    CHOSEN,
}
