package registry

import android.content.Context
import app.di2.ModuleLoader
import app.hub.ComponentHub

/** Holds the started DI container for the whole process, with the application context it was started with. */
class ModuleRegistry {
    var context: Context? = null
    private var hub: ComponentHub? = null

    fun register(loader: ModuleLoader) {
        hub = loader.instanceRegistry
    }

    /** The container's root scope. */
    val rootScope: Scope
        get() = ((hub ?: throw IllegalStateException("No DI container has been started")).primary as ScopeRegistry).rootScope

    fun get(clazz: Class<*>, qualifier: String?, parameters: Any?): Any =
        rootScope.resolve(qualifier, clazz.kotlin, parameters)

    companion object {
        @JvmField
        val instance = ModuleRegistry()
    }
}
