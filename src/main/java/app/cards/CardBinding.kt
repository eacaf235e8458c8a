package app.cards

/** The binding of a card with a button and a message: ConnectivityMonitor's binding modes (6, 7). */
typealias CardBinding = app.core.ConnectivityMonitor
