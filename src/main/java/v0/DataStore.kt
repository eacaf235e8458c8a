package v0

import kotlinx.coroutines.flow.Flow

/** DataStore: [updateData] updates the data atomically, [data] is the data as a flow. */
interface DataStore<T> {
    suspend fun updateData(transform: suspend (T) -> T): T

    fun data(): Flow<T>
}
