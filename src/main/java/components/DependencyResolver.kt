package components

import inject.ComponentProvider
import inject.DeferredProvider

/** Hands out components, providers and component sets by class or key. */
interface DependencyResolver {
    fun getComponent(componentClass: Class<*>?): Any?
    fun getDeferredProvider(key: DependencyKey?): DeferredProvider
    fun getComponentInstance(key: DependencyKey?): Any?
    fun getProvider(componentClass: Class<*>?): ComponentProvider
    fun getComponentSet(key: DependencyKey?): Set<Any?>?
    fun getProviderForKey(key: DependencyKey?): ComponentProvider
}
