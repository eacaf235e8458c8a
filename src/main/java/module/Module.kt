/*
 * Collects dependency definitions keyed by type and qualifier: single wraps a BeanDefinition in
 * SingleInstanceDefinition, factory in FactoryDefinition.
 */
package module

import app.definition.BeanDefinition
import app.di.FactoryDefinition
import app.di.SingleInstanceDefinition
import instance.InstanceFactory
import reports.InstanceRegistry
import registry.Scope

/** A set of definitions: `single` ones are built once, `factory` ones on every lookup. */
class Module {
    /**
     * Keys come from InstanceRegistry.indexKey, so a later definition with the same type and
     * qualifier replaces an earlier one; insertion order is kept.
     */
    val mappings: MutableMap<String, InstanceFactory> = LinkedHashMap()
    val eagerInstances: MutableSet<InstanceFactory> = LinkedHashSet()
    val scopes: MutableSet<Any> = LinkedHashSet()
    val includedModules: MutableList<Module> = ArrayList()

    /**
     * reified lets T::class.java be read inside the inline function; noinline is needed because
     * the lambda is stored, not called.
     */
    inline fun <reified T : Any> single(qualifier: String? = null, noinline definition: Scope.() -> T) {
        val bean = BeanDefinition(T::class.java, qualifier, definition)
        mappings[InstanceRegistry.indexKey(T::class.java, qualifier)] = SingleInstanceDefinition(bean)
    }

    inline fun <reified T : Any> factory(qualifier: String? = null, noinline definition: Scope.() -> T) {
        val bean = BeanDefinition(T::class.java, qualifier, definition)
        mappings[InstanceRegistry.indexKey(T::class.java, qualifier)] = FactoryDefinition(bean)
    }
}
