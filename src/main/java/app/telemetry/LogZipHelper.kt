package app.telemetry

import a2.ErrorThrower
import android.app.Application
import app.util.AndroidUtils
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Zips the MLVis log for upload: DispatchHelper's kind-22 role (DispatchHelper.zipLogFile), kept
 * in its own file so that SdkInitializer can use it while DispatchHelper does not compile yet.
 */
class LogZipHelper(private val context: Application) {

    @Throws(IOException::class)
    fun zipLogFile(mlvisFile: File): File {
        // The archive always lives at filesDir/logs/mlvis.zip. Each call adds mlvisFile as an
        // entry named by its file name only, so the zip stays flat.
        val logsDir = context.filesDir.absolutePath + "/logs/"
        val file = File(ErrorThrower.concat(logsDir, "mlvis.zip"))
        if (!file.exists()) {
            val inputStream = AndroidUtils.openFileStream(FileInputStream(mlvisFile), mlvisFile)
            val zipOutputStream = ZipOutputStream(SentryFileOutputStream.Factory.create(FileOutputStream(file), file))
            copyToZip(zipOutputStream, mlvisFile, inputStream)
            inputStream.close()
            zipOutputStream.close()
        } else {
            // Rebuild the archive without the old copy of the file, then append the new one
            val temp = File(ErrorThrower.concat(logsDir, "temp-mlvis.zip"))
            if (temp.exists()) {
                temp.delete()
            }
            file.renameTo(temp)
            val byteArray = ByteArray(Math.pow(2.0, 10.0).toInt())
            val zipInputStream = ZipInputStream(AndroidUtils.openFileStream(FileInputStream(temp), temp))
            val zipOutputStream2 = ZipOutputStream(SentryFileOutputStream.Factory.create(FileOutputStream(file), file))
            var zipEntry: ZipEntry? = zipInputStream.nextEntry
            while (zipEntry != null) {
                val entryName = zipEntry.getName()
                val entryNotDeleted = mlvisFile.name != entryName
                // Entries whose name equals mlvisFile's are dropped, so the new copy replaces the
                // old one. Entries with a compressed size of exactly 0 are dropped too. An unknown
                // size reads as -1, not 0, so those entries are still copied.
                if (zipEntry.compressedSize != 0L && entryNotDeleted) {
                    // A fresh ZipEntry keeps only the name, so the copied entry takes new
                    // metadata.
                    zipOutputStream2.putNextEntry(ZipEntry(entryName))
                    while (true) {
                        val read = zipInputStream.read(byteArray)
                        if (read <= 0) {
                            break
                        } else {
                            zipOutputStream2.write(byteArray, 0, read)
                        }
                    }
                    zipOutputStream2.closeEntry()
                }
                // A failure while reading the next entry ends the copy quietly. Entries after a
                // damaged one are lost, but the new file is still appended.
                zipEntry = try {
                    zipInputStream.nextEntry
                } catch (e: Exception) {
                    null
                }
            }
            val mlvisInput = AndroidUtils.openFileStream(FileInputStream(mlvisFile), mlvisFile)
            // Appended after the copied entries, so the newest log is always the last entry.
            copyToZip(zipOutputStream2, mlvisFile, mlvisInput)
            mlvisInput.close()
            zipInputStream.close()
            zipOutputStream2.close()
            temp.delete()
        }
        return file
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun copyToZip(zipOutputStream: ZipOutputStream, file: File, inputStream: InputStream) {
            // Copies in 1024-byte chunks until read returns 0 or less. The input stream is left
            // for the caller to close.
            val byteArray = ByteArray(Math.pow(2.0, 10.0).toInt())
            zipOutputStream.apply {
                putNextEntry(ZipEntry(file.name))
                while (true) {
                    val read = inputStream.read(byteArray)
                    if (read > 0) {
                        write(byteArray, 0, read)
                    } else {
                        closeEntry()
                        break
                    }
                }
            }
        }
    }
}
