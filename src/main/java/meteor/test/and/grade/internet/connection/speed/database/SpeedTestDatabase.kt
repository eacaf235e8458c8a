/*
 * Provides one lazily built database instance named speed_frontend that exposes speed test and app
 * choice DAOs. getInstance builds it under a lock with a fixed list of migrations, a
 * DatabaseCallback and main-thread queries allowed, then returns that same instance on later
 * calls. Most migrations come from createMigration and end at 3037000. The two later ones cover
 * 3038000 to 3039000 and 3039000 to 3040000, with DataMigration registered just before them.
 */
package meteor.test.and.grade.internet.connection.speed.database

import android.content.Context
import app.persistence.DatabaseBuilder
import app.persistence.RoomDatabaseWrapper
import app.prefs.Preferences
import app.speedtest.data.DataMigration
import app.speedtest.data.DatabaseCallback
import app.speedtest.data.AppChoiceDao
import app.speedtest.data.SpeedTestDao
import app.speedtest.data.SpeedTestMigration

abstract class SpeedTestDatabase : RoomDatabaseWrapper() {
    companion object {
        @JvmField
        public var instance: SpeedTestDatabase? = null
        @JvmField
        public val lock = Any()

        @JvmStatic
        public fun getInstance(context: Context): SpeedTestDatabase {
            // The null check and the build both run under lock, so concurrent first calls build
            // only one instance; the context argument matters only on the call that builds.
            synchronized(lock) {
                if (instance == null) {
                    val prefs = Preferences(context)
                    val dataMigration = DataMigration(context, prefs)
                    // The builder gets the application context rather than the caller's context.
                    val applicationContext = context.applicationContext

                    require(!"speed_frontend".isBlank()) {
                        "Cannot build a database with null or empty name. If you are trying to create an in memory database, use Room.inMemoryDatabaseBuilder"
                    }
                    val builder = DatabaseBuilder(applicationContext, SpeedTestDatabase::class.java, "speed_frontend")
                    builder.addMigrations(migration3021)
                    builder.addMigrations(migration3022)
                    builder.addMigrations(migration3024)
                    builder.addMigrations(migration3025)
                    builder.addMigrations(migration3027)
                    builder.addMigrations(migration3029)
                    builder.addMigrations(migration3030)
                    builder.addMigrations(migration3031)
                    builder.addMigrations(migration3033)
                    builder.addMigrations(migration3035)
                    builder.addMigrations(dataMigration)
                    builder.addMigrations(migration3038)
                    builder.addMigrations(migration3039)
                    builder.callbacks.add(DatabaseCallback())
                    // Queries may run on the main thread, so callers are not required to move DAO
                    // work off it.
                    builder.allowMainThreadQueries = true
                    instance = builder.build() as SpeedTestDatabase
                }

                return instance!!
            }
        }

        @JvmStatic
        public fun createMigration(startVersion: Int) =
            SpeedTestMigration(startVersion, 3037000, 2)

        @JvmField
        public val migration3021 = createMigration(3021000)
        @JvmField
        public val migration3022 = createMigration(3022000)
        @JvmField
        public val migration3024 = createMigration(3024000)
        @JvmField
        public val migration3025 = createMigration(3025000)
        @JvmField
        public val migration3027 = createMigration(3027000)
        @JvmField
        public val migration3029 = createMigration(3029000)
        @JvmField
        public val migration3030 = createMigration(3030000)
        @JvmField
        public val migration3031 = createMigration(3031000)
        @JvmField
        public val migration3033 = createMigration(3033000)
        @JvmField
        public val migration3035 = createMigration(3035000)

        /**
         * Built directly with their own end versions, so each of these covers a single step.
         */
        @JvmField
        public val migration3038 = SpeedTestMigration(3038000, 3039000, 0)
        @JvmField
        public val migration3039 = SpeedTestMigration(3039000, 3040000, 1)
    }
    abstract fun speedTestDao(): SpeedTestDao
    abstract fun appChoiceDao(): AppChoiceDao
}
