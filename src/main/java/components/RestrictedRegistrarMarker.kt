package components

import registrar.RegistrarMarker

/** The registrar handed to components in place of the real one. */
class RestrictedRegistrarMarker : RegistrarMarker
