package app.speedtest.util

import android.content.Context

/** Versions of a loadable module: the one bundled with the app and the one the device offers. */
interface ModuleLoader {
    fun getModuleVersion(context: Context, name: String): Int

    fun getModuleFlag(context: Context, name: String, version: Boolean): Int
}
