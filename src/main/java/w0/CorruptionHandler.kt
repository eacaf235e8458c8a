package w0

/** DataStore corruption handler (the role of androidx.datastore's CorruptionHandler). */
interface CorruptionHandler
