package components

/** One declared dependency: injectionType 0 direct, 2 deferred, else provider; kind 2 a set. */
class DependencyRequirement(val key: DependencyKey, val injectionType: Int, val kind: Int)
