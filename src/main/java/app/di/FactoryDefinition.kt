/*
 * Builds a new object on each request by passing createInstance straight to the inherited resolve,
 * with no caching.
 */
package app.di

import app.definition.BeanDefinition
import app.resolution.ResolutionContext

class FactoryDefinition(definition: BeanDefinition): BaseDefinition(definition) {
    override fun createInstance(context: ResolutionContext): Any {
        return resolve(context)
    }
}
