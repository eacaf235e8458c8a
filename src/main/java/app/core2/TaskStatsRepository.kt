package app.core2

import android.content.ContentValues
import app.database.stats.TaskStat

/**
 * Task-run statistics kept in [table]: rows come from [databaseHelper] and [mapper] turns each row
 * into a TaskStat (null for a row it cannot map).
 */
class TaskStatsRepository(
    val databaseHelper: DatabaseHelper,
    val mapper: RowMapper,
    val table: String
) {
    /** Reads rows of a table where each column in columns equals the value at the same index. */
    fun interface DatabaseHelper {
        fun query(table: String, columns: List<String>, values: List<String>): List<ContentValues>
    }

    fun interface RowMapper {
        fun map(row: ContentValues): Any?
    }

    fun getAll(): List<TaskStat> =
        databaseHelper.query(table, emptyList(), emptyList()).mapNotNull { mapper.map(it) as TaskStat? }
}
