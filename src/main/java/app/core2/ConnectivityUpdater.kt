package app.core2

/** AppBroadcastReceiver's kind-6 target: the listener that hands connectivity events to the stabiliser. */
typealias ConnectivityUpdater = ConnectivityListener
