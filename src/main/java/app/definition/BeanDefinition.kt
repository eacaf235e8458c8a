/*
 * Pairs a type, optional qualifier and Scope factory; prints "[name:qualifier]".
 */
package app.definition

import registry.Scope

class BeanDefinition(val primaryType: Class<*>, val qualifier: String?, val definition: Scope.() -> Any) {
    override fun toString() = "[${primaryType.name}${qualifier?.let { ":$it" } ?: ""}]"
}
