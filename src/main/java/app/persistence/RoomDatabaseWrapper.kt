package app.persistence

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The app's base for Room databases: Room's RoomDatabase, with the hooks under the names the
 * app's own _Impl classes override, and the open and create events their schema delegates report.
 */
abstract class RoomDatabaseWrapper : RoomDatabase() {
    abstract fun createTableTracker(): InvalidationTracker

    abstract fun getAutoMigrations(config: LinkedHashMap<*, *>): List<Any>

    abstract fun getAutoMigrationSpecs(): MutableSet<Class<*>>

    abstract fun getTypeConverters(): MutableMap<Class<*>, List<Class<*>>>

    override fun createInvalidationTracker(): InvalidationTracker = createTableTracker()

    override fun getAutoMigrations(
        autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>
    ): List<Migration> {
        val specs: LinkedHashMap<*, *> = LinkedHashMap(autoMigrationSpecs)
        return getAutoMigrations(specs).map { it as Migration }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> =
        getAutoMigrationSpecs() as Set<Class<out AutoMigrationSpec>>

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> = getTypeConverters()

    // Nothing in the app empties all tables at once.
    override fun clearAllTables() = throw UnsupportedOperationException("clearAllTables")

    /** The file was created: the registered callbacks hear of it. */
    fun onCreate(db: SupportSQLiteDatabase) {
        mCallbacks?.forEach { it.onCreate(db) }
    }

    /** The file is open: Room keeps it, starts tracking table changes, then the callbacks hear of it. */
    fun onOpen(db: SupportSQLiteDatabase) {
        mDatabase = db
        internalInitInvalidationTracker(db)
        mCallbacks?.forEach { it.onOpen(db) }
    }
}
