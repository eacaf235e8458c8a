package database

/** A table of the SDK database. */
open class DatabaseTable(val name: String)
