/*
 * Resolves a type and optional qualifier by building an index key and looking up a factory in the
 * hub's secondary registry. It then calls that factory with a fresh build context holding the
 * logger, this scope and the parameters.
 */
package registry

import android.content.Context
import app.hub.ComponentHub
import logging.Logger
import reports.InstanceRegistry
import kotlin.reflect.KClass

/** Resolves definitions from the container's index, building them through their factories. */
class Scope(val hub: ComponentHub) {

    val context: Context
        get() = ModuleRegistry.instance.context ?: throw IllegalStateException("No application context")

    fun resolve(qualifier: String?, clazz: KClass<*>, parameters: Any?): Any {
        // For example, class a.B with no qualifier gives the key "a.B::_root_".
        val key = InstanceRegistry.indexKey(clazz.java, qualifier)
        val factory = (hub.secondary as InstanceRegistry).instances[key]
            ?: throw IllegalStateException("No definition found for '${clazz.java.name}' ($key)")
        return factory.get(InstanceRegistry(hub.auxiliary as Logger, this, parameters))
    }

    inline fun <reified T : Any> get(): T = resolve(null, T::class, null) as T
}
