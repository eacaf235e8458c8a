package components

/** A component's declared dependencies and the event types it publishes. */
class ComponentDescriptor(val dependencies: Set<DependencyRequirement>, val publishedEvents: Set<Class<*>>)
