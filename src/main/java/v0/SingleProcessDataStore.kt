package v0

import cc.DataStoreScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Single-process DataStore: storage, start-up tasks, corruption handler and the scope it runs in. */
class SingleProcessDataStore<T>(
    val storage: PreferencesFileStorage,
    val initTasks: List<DataMigrationTask>,
    val corruptionHandler: w0.CorruptionHandler,
    val scope: DataStoreScope,
) : DataStore<T> {
    private val mutex = Mutex()

    @Suppress("UNCHECKED_CAST")
    private val data by lazy { MutableStateFlow(storage.read() as T) }

    /** Updates run one at a time, each on the data the previous one left; a changed value is stored. */
    override suspend fun updateData(transform: suspend (T) -> T): T = mutex.withLock {
        transform(data.value).also { updated ->
            if (updated != data.value) storage.write(updated)
            data.value = updated
        }
    }

    override fun data(): Flow<T> = data
}
