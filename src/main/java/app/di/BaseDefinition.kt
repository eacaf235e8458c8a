/*
 * Runs a bean's factory in the context's scope; get delegates to createInstance, and each subclass
 * decides when that calls resolve.
 */
package app.di

import app.definition.BeanDefinition
import app.resolution.ResolutionContext

/** Builds a definition's instance; subclasses decide whether instances are shared. */
abstract class BaseDefinition(val beanDefinition: BeanDefinition) {

    open fun resolve(context: ResolutionContext): Any {
        context.logger?.debug("| create instance for ${beanDefinition.primaryType.name}")
        // The !! throws if the context carries no scope.
        return beanDefinition.definition(context.scope!!)
    }

    abstract fun createInstance(context: ResolutionContext): Any

    fun get(context: ResolutionContext): Any = createInstance(context)
}
