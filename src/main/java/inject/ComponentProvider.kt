package inject

/** Gives a component when asked. */
interface ComponentProvider
