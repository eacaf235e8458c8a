/*
 * Builds the module that registers app-wide singletons: the config store, a provider built on it,
 * and device facts.
 */
package mainmodule

import app.device.DeviceSdk
import app.provider.ConfigProvider
import app.store.ConfigStore
import meteor.test.and.grade.internet.connection.speed.R
import module.Module

/** App-wide components: preferences, consent settings, device facts. */
object ModuleProvider {
    @JvmStatic
    fun provide() = Module().apply {
        single { ConfigStore(context) }
        single { ConfigProvider(get()) }
        // The branded brand names come from a string-array resource, and toSet drops duplicates.
        single { DeviceSdk(context.resources.getStringArray(R.array.branded_brands).toSet()) }
    }
}
