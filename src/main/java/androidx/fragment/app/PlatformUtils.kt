package androidx.fragment.app

import android.util.Base64
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

/**
 * The app's merged helper: its Base64 codec (also the default DataStore corruption handler, hence
 * w0.CorruptionHandler) and, as the SQLite open-helper factory, it opens databases through the framework's
 * SQLiteOpenHelper. Only the members called so far are here.
 */
open class PlatformUtils : w0.CorruptionHandler, SupportSQLiteOpenHelper.Factory {

    /** Decodes Base64 text. */
    fun decodeBase64(encoded: String): ByteArray = Companion.decodeBase64(encoded)

    /** Encodes bytes as Base64 text on one line. */
    fun encodeBase64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration) = createOpenHelper(configuration)

    fun createOpenHelper(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper =
        FrameworkSQLiteOpenHelperFactory().create(configuration)

    companion object {
        /** Whether the class of that name can be loaded (an optional player module is present). */
        @JvmStatic
        fun isClassPresent(className: String): Boolean = try {
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        } catch (e: LinkageError) {
            false
        }

        /** The ExoPlayer version when that player module is present, else null. */
        @JvmStatic
        fun playerVersion(type: dependencies.PlayerType): String? =
            if (isClassPresent(type.className)) com.google.android.exoplayer2.ExoPlayerLibraryInfo.VERSION else null

        /** The version of the ExoPlayer DASH module, null when it is absent. */
        @JvmStatic
        fun dashVersion(): String? = playerVersion(dependencies.PlayerType.EXOPLAYER_DASH)

        /** The version of the ExoPlayer HLS module, null when it is absent. */
        @JvmStatic
        fun hlsVersion(): String? = playerVersion(dependencies.PlayerType.EXOPLAYER_HLS)

        /** The intent that binds the SDK's task service (binding.TaskService), with [extras] ("BINDER_TYPE"). */
        @JvmStatic
        fun taskServiceIntent(context: android.content.Context, extras: android.os.Bundle): android.content.Intent =
            android.content.Intent(context, binding.TaskService::class.java).putExtras(extras)

        /** Decodes Base64 text; throws IllegalArgumentException when it is not Base64. */
        fun decodeBase64(encoded: String): ByteArray = Base64.decode(encoded, Base64.DEFAULT)

        /** Hash of an uploaded log: SHA-256 (hex) of the salt, the installation id and the file's bytes. */
        @JvmStatic
        fun logFileHash(file: java.io.File, salt: String, id: String): String {
            val digest = java.security.MessageDigest.getInstance("SHA-256")
            digest.update(salt.toByteArray(Charsets.UTF_8))
            digest.update(id.toByteArray(Charsets.UTF_8))
            digest.update(file.readBytes())
            return digest.digest().joinToString("") { "%02x".format(it) }
        }
    }
}
