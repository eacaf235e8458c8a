package x0

import java.io.File

/** Supplies the file a DataStore keeps its data in. */
fun interface b_2 {
    fun a(): File
}
