package multidex

import android.app.Application
import java.io.File

object MultiDexInstaller {
    /** VMs from 2.1 on (ART, and any JVM) load every dex file of the app themselves. */
    @JvmField
    val vmMultidexCapable: Boolean = (System.getProperty("java.vm.version") ?: "0").split('.', '+', '-')
        .let { parts -> (parts[0].toIntOrNull() ?: 0) > 2 || ((parts[0].toIntOrNull() ?: 0) == 2 && (parts.getOrNull(1)?.toIntOrNull() ?: 0) >= 1) }

    @JvmStatic
    fun install(application: Application, sourceApk: File, dataDir: File) {
        throw UnsupportedOperationException("Secondary dex files of ${sourceApk.name} can't be installed on this VM")
    }
}
