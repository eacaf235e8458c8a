package headers

import okhttp3.HeaderList

/** Builds a header list; kind 3 is the empty list of a new request. */
class HeaderListBuilder(initial: List<String>) {
    val namesAndValues = ArrayList(initial)

    constructor(kind: Int) : this(emptyList())

    fun removeAll(name: String) {
        var i = 0
        while (i < namesAndValues.size) {
            if (name.equals(namesAndValues[i], ignoreCase = true)) {
                namesAndValues.removeAt(i)
                namesAndValues.removeAt(i)
            } else {
                i += 2
            }
        }
    }

    fun build() = HeaderList(ArrayList(namesAndValues))
}
