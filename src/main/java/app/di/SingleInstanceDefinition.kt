/*
 * Keeps the first object built through the inherited resolve and returns it on later calls, so
 * only the first call pays for construction.
 */
package app.di

import app.definition.BeanDefinition
import app.resolution.ResolutionContext

/**
 * Single instance, created once and then reused
 */
class SingleInstanceDefinition(definition: BeanDefinition): BaseDefinition(definition) {

    private var instance: Any? = null

    override fun resolve(context: ResolutionContext): Any {
        return instance ?: super.resolve(context)
    }

    override fun createInstance(context: ResolutionContext): Any {
        // The null check runs inside the lock, so when callers race into createInstance, only the
        // first one stores a result and the others reuse it.
        synchronized(this) {
            if (instance == null) {
                instance = super.resolve(context)
            }
        }
        return instance ?: throw IllegalStateException("Single instance created couldn't return value")
    }
}
