package v0

/** DataStore start-up task that runs [migrations] before the first read. */
class DataMigrationTask(val migrations: List<Any?>, val continuation: Any?)
