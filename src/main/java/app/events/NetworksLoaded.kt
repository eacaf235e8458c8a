package app.events

/** Event: the network list has been loaded. */
class NetworksLoaded
