package cc

/** Coroutine scope that DataStore work runs in. */
interface DataStoreScope
