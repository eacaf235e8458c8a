/*
 * Buffers a file input stream for reading, and leaves closing to ioutils.Streams.closeQuietly.
 */
package streams

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

object StreamHelper {
    @JvmStatic
    fun wrap(stream: FileInputStream, file: File): InputStream = BufferedInputStream(stream)

    @JvmStatic
    fun close(stream: InputStream) {
        ioutils.Streams.closeQuietly(stream)
    }
}
