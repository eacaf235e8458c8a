/*
 * Builds a DeviceInstallation from an id kept in the private "installation" preferences, the
 * device maker and hardware from Build, and the package's version name and long version code.
 */
package device

import android.content.Context
import android.os.Build
import java.util.UUID

/** Describes this installation: a resettable id kept in preferences, the device and the app's version. */
class DeviceInstallationFactory(private val context: Context) {
    fun create(): DeviceInstallation {
        val prefs = context.getSharedPreferences("installation", Context.MODE_PRIVATE)
        // The first call makes a random UUID and stores it with apply(), so later calls reuse it
        // until the preferences are cleared.
        val id = prefs.getString("resettable_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("resettable_id", it).apply()
        }
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // hashSalt is the id reversed, and a null versionName becomes "".
        return DeviceInstallation(id, Build.MANUFACTURER, Build.HARDWARE, context.packageName,
            info.versionName ?: "", info.longVersionCode.toString(), id.reversed())
    }
}

class DeviceInstallation(
    val resettableId: String,
    val manufacturer: String,
    val chipset: String,
    val packageName: String,
    val applicationVersion: String,
    val applicationBuild: String,
    val hashSalt: String
)
