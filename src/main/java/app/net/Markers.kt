package app.net

import v4.Symbol

/** Marks a closed list: a node whose next link is CLOSED has no successor. */
internal val CLOSED = Symbol("CLOSED")
