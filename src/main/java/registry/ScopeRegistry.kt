/*
 * Holds a container's scope definitions in insertion order, plus its single root scope.
 */
package registry

import app.hub.ComponentHub

class ScopeRegistry(hub: ComponentHub) {
    val scopeDefinitions: MutableSet<Any> = LinkedHashSet()
    val rootScope = Scope(hub)
}
