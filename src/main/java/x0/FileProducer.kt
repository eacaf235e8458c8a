package x0

import java.io.File

/** Supplies the file a DataStore keeps its data in. */
fun interface FileProducer {
    fun file(): File
}
