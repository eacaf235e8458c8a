package v0

/** DataStore start-up task that runs [migrations] before the first read. */
class d_2(val migrations: List<Any?>, val continuation: Any?)
