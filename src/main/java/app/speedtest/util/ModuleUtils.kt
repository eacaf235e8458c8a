package app.speedtest.util

import android.content.Context

/** Looks up loadable-module versions; 0 when the module is not there. */
object ModuleUtils {
    /** The version in the module's bundled descriptor class, 0 when the app carries none. */
    @JvmStatic
    fun getVersion(context: Context, name: String): Int = try {
        Class.forName("com.google.android.gms.dynamite.descriptors.$name.ModuleDescriptor", false, context.classLoader)
            .getDeclaredField("MODULE_VERSION").getInt(null)
    } catch (e: ReflectiveOperationException) {
        0
    }

    /** The version the device's module provider offers; there is no provider here, so 0. */
    @JvmStatic
    fun getFlag(context: Context, name: String, version: Boolean): Int = 0
}
