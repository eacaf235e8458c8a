package app.collect

/** An unmodifiable list (a media item's subtitles). */
open class ReadOnlyList(items: List<Any?>) : List<Any?> by items

class RegularReadOnlyList(items: List<Any?>) : ReadOnlyList(items) {
    companion object {
        @JvmField val EMPTY = RegularReadOnlyList(emptyList())
    }
}
