package persistence

import androidx.room.RoomSQLiteQuery

/**
 * A query with its bind arguments, taken from Room's pool; release() returns it.
 */
class SqlQuery private constructor(@JvmField val query: RoomSQLiteQuery) {
    fun bindLong(index: Int, value: Long) = query.bindLong(index, value)

    fun bindString(index: Int, value: String) = query.bindString(index, value)

    fun bindNull(index: Int) = query.bindNull(index)

    fun release() = query.release()

    companion object {
        @JvmStatic
        fun acquire(argumentCount: Int, sql: String) = SqlQuery(RoomSQLiteQuery.acquire(sql, argumentCount))
    }
}
