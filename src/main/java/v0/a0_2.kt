package v0

/** DataStore storage over the file that [produceFile] gives, in the serializer [kind]. */
class a0_2(val produceFile: x0.b_2, val kind: Int) {

    /** The data before any update: kind 1 (preferences) starts empty. The file is not read yet. */
    fun a(): Any? = if (kind == 1) datastore.MutablePreferences(true) else null
}
