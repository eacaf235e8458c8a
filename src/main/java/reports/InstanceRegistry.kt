package reports

import app.hub.ComponentHub
import instance.InstanceFactory
import logging.Logger
import registry.Scope

/**
 * Two roles: the container's index of definitions (built with the hub), and the context a
 * definition is built in (logger, scope and parameters).
 */
class InstanceRegistry {
    var hub: Any? = null
    val instances: MutableMap<String, InstanceFactory> = HashMap()
    val eagerInstances: HashMap<Int, InstanceFactory> = HashMap()
    var logger: Logger? = null
    var scope: Scope? = null
    var parameters: Any? = null

    constructor(hub: ComponentHub) {
        this.hub = hub
    }

    constructor(logger: Logger, scope: Scope, parameters: Any?) {
        this.logger = logger
        this.scope = scope
        this.parameters = parameters
    }

    companion object {
        fun indexKey(clazz: Class<*>, qualifier: String?) = "${clazz.name}:${qualifier ?: ""}:_root_"
    }
}
