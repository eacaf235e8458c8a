/*
 * Room's open helper drives this delegate. createAllTables builds a new file, and onValidateSchema
 * checks the columns after opening or migrating. onCreate and onOpen are forwarded to
 * SpeedTestDatabase_Impl so its callbacks run. Validation checks only the column names listed in
 * COLUMNS, not their types or nullability, so extra columns or tables still pass.
 */
package app.receivers

import androidx.room.RoomOpenHelper
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import app.speedtest.data.DataMigration
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase_Impl

/**
 * The schema of SpeedTestDatabase at version 3040000: speed_test as the migrations leave it, and
 * app_choice. A schema passes when every column the DAOs read is there. Create and open events go
 * on to the database.
 */
class SpeedTestOpenDelegate(private val database: SpeedTestDatabase_Impl) : RoomOpenHelper.Delegate(3040000) {
    override fun createAllTables(db: SupportSQLiteDatabase) {
        // These columns must stay in step with COLUMNS. A column listed there but not created here
        // fails validation on a fresh file, and one created here but not listed there is never
        // checked.
        db.execSQL("CREATE TABLE IF NOT EXISTS speed_test ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'name' TEXT, 'time' INTEGER NOT NULL, 'latitude' REAL NOT NULL, 'longitude' REAL NOT NULL, 'connection_type' INTEGER NOT NULL, 'network_name' TEXT, 'network_name_sim' TEXT, 'latency' INTEGER NOT NULL, 'download_speed' INTEGER NOT NULL, 'upload_speed' INTEGER NOT NULL, 'public_ip' TEXT, 'internal_ip' TEXT, 'ssid' TEXT, 'app_performance' TEXT, 'network_type' INTEGER NOT NULL DEFAULT -1, 'download_size' INTEGER NOT NULL DEFAULT 0, 'upload_size' INTEGER NOT NULL DEFAULT 0)")
        db.execSQL(DataMigration.CREATE_APP_CHOICE)
    }

    override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS speed_test")
        // Both tables are dropped, so a destructive recreate can rebuild them through
        // createAllTables.
        db.execSQL("DROP TABLE IF EXISTS app_choice")
    }

    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
        // A missing table reads with no columns, so every listed column of it is reported. For
        // example, if app_choice lacks position, the message is "Missing columns:
        // [app_choice.position]" and validation fails.
        val missing = COLUMNS.flatMap { (table, columns) ->
            val found = TableInfo.read(db, table).columns.keys
            columns.filterNot { it in found }.map { "$table.$it" }
        }
        // The message is built even on success; Room only reports it when validation fails.
        return RoomOpenHelper.ValidationResult(missing.isEmpty(), "Missing columns: $missing")
    }

    override fun onCreate(db: SupportSQLiteDatabase) = database.onCreate(db)

    override fun onOpen(db: SupportSQLiteDatabase) = database.onOpen(db)

    private companion object {
        val COLUMNS = mapOf(
            "speed_test" to listOf("id", "name", "time", "latitude", "longitude", "connection_type", "network_name", "network_name_sim", "latency", "download_speed", "upload_speed", "public_ip", "internal_ip", "ssid", "app_performance", "network_type", "download_size", "upload_size"),
            "app_choice" to listOf("name", "position"),
        )
    }
}
