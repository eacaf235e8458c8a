package component

/** Marker of an SDK component. */
interface Component
