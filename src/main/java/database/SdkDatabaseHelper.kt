/*
 * Opens the SDK's SQLite database at schema version 1 and, on first creation, makes its three
 * tables: key_value entries with a type each, tasks keyed by integer id, and sdk_data pairs.
 */
package database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** An SDK database: settings (key_value), tasks and the SDK's own data (sdk_data). */
class SdkDatabaseHelper(context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS key_value (key TEXT PRIMARY KEY, value TEXT, type TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS tasks (id INTEGER PRIMARY KEY, task TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS sdk_data (key TEXT PRIMARY KEY, value TEXT)")
    }

    /**
     * Left empty; with the version fixed at 1 there is no upgrade step.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
