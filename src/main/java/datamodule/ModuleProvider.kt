/*
 * Builds a DI module of three singletons: the remote-config client on the module's context, a
 * config mapper, and the repository, whose two arguments come from get().
 */
package datamodule

import mapping.FirebaseConfigMapper
import module.Module
import remote.RemoteConfigClient
import remoteconfig.RemoteConfigRepository

/** Data sources: the remote-config client and its repository. */
object ModuleProvider {
    @JvmStatic
    fun provide() = Module().apply {
        single { RemoteConfigClient(context) }
        single { FirebaseConfigMapper() }
        single { RemoteConfigRepository(get(), get()) }
    }
}
