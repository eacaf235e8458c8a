package streams

import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

object OutputStreams {
    /** The stream writing [file], traced by Sentry. */
    @JvmStatic
    fun wrap(stream: FileOutputStream, file: File): OutputStream = SentryFileOutputStream.Factory.create(stream, file)
}
