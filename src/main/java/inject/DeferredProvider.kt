package inject

/** Gives a component once it becomes available. */
interface DeferredProvider
