/*
 * Static wrappers over Room's utilities for Java callers: query runs the SqlQuery's inner query
 * with no cursor copy and no cancellation signal, and column lookup throws on a missing name.
 */
package util

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow as columnIndexOrThrow
import androidx.room.util.query as roomQuery
import persistence.SqlQuery

/**
 * Cursor helpers for the DAOs.
 */
object AndroidUtils {
    @JvmStatic
    fun query(database: RoomDatabase, query: SqlQuery): Cursor = roomQuery(database, query.query, false, null)

    @JvmStatic
    fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int = columnIndexOrThrow(cursor, name)
}
