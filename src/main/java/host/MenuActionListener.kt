package host

/** A host activity with a menu. */
interface MenuActionListener
