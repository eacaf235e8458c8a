package database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** Reads and writes rows of an SDK database; values are passed as parameters. */
class DatabaseConnection(val helper: SQLiteOpenHelper) {

    /** Each row of the table as column → text. */
    fun rows(table: String): List<Map<String, String?>> =
        helper.readableDatabase.query(table, null, null, null, null, null, null).use { cursor ->
            val rows = ArrayList<Map<String, String?>>()
            while (cursor.moveToNext()) {
                rows.add(cursor.columnNames.associateWith { cursor.getString(cursor.getColumnIndexOrThrow(it)) })
            }
            rows
        }

    fun value(table: String, key: String): String? =
        helper.readableDatabase.query(table, arrayOf("value"), "key = ?", arrayOf(key), null, null, null).use {
            if (it.moveToFirst()) it.getString(0) else null
        }

    fun replace(table: String, values: ContentValues) {
        helper.writableDatabase.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
