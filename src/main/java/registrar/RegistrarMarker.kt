package registrar

/** The registrar a component that publishes events depends on. */
interface RegistrarMarker
