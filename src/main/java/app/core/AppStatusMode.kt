package app.core

/** Which app state a data-usage figure or limit counts: background, foreground or both. */
enum class AppStatusMode {
    BACKGROUND,
    FOREGROUND,
    ALL;

    companion object {
        /** The mode used when a config gives none. */
        @JvmField
        val DEFAULT = ALL
    }
}
