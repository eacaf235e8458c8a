package v0

import cc.c0_2
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Single-process DataStore: storage, start-up tasks, corruption handler and the scope it runs in. */
class m0_2<T>(
    val storage: a0_2,
    val initTasks: List<d_2>,
    val corruptionHandler: w0.a_2,
    val scope: c0_2,
) : i_2<T> {
    private val mutex = Mutex()

    @Suppress("UNCHECKED_CAST")
    private val data by lazy { MutableStateFlow(storage.a() as T) }

    /** Updates run one at a time, each on the data the previous one left; a changed value is stored. */
    override suspend fun a(transform: suspend (T) -> T): T = mutex.withLock {
        transform(data.value).also { updated ->
            if (updated != data.value) storage.b(updated)
            data.value = updated
        }
    }

    override fun b(): fc.b_2<T> = data
}
