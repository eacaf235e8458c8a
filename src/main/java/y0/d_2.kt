package y0

/** Preferences DataStore that hands loading and saving to its delegate: datastore.DelegatingDataStore. */
typealias d_2 = datastore.DelegatingDataStore
