package app.parse

import android.net.Uri
import java.io.IOException
import java.io.InputStream

/** Parses what a loaded uri's stream holds. */
interface ResultParser<T> {
    @Throws(IOException::class)
    fun parse(uri: Uri, inputStream: InputStream): T
}
