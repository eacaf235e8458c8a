package host

/** A host activity with main navigation (its tabs). */
interface MainNavigationListener
