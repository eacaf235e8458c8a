// Stand-in for the remote-config client (Firebase Remote Config is not served): defaults, fetched and
// activated values, kept in memory.
package remote

import android.content.Context
import storage.ConfigCache
import storage.ConfigValueReader
import storage.FetchHandler
import taskutil.ResultTask
import taskutil.TaskUtils
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class RemoteConfigClient(context: Context) {
    val executor: Executor = Executors.newSingleThreadExecutor()
    val defaultsCache = ConfigCache()
    val activatedCache = ConfigCache()
    val fetchHandler = FetchHandler(context, ConfigCache())
    val valueReader = ConfigValueReader(activatedCache, defaultsCache)

    /** Makes the fetched values the active ones. */
    fun activate(): ResultTask {
        val fetched = fetchHandler.fetchedCache.container ?: return TaskUtils.forResult(false)
        activatedCache.put(fetched)
        return TaskUtils.forResult(true)
    }

    fun getAll(): Map<String, String> {
        val all = LinkedHashMap<String, String>()
        for (cache in listOf(defaultsCache, activatedCache)) {
            val configs = ConfigValueReader.getConfigs(cache) ?: continue
            configs.keys().forEach { all[it] = configs.optString(it) }
        }
        return all
    }

    /** The activated value, else the default, else "". */
    fun getString(key: String): String =
        ConfigValueReader.getString(activatedCache, key) ?: ConfigValueReader.getString(defaultsCache, key) ?: ""

    /** The activated value, else the default, else 0. */
    fun getLong(key: String): Long {
        for (cache in listOf(activatedCache, defaultsCache)) {
            val value = ConfigValueReader.getString(cache, key) ?: continue
            value.trim().toLongOrNull()?.let { return it }
        }
        ConfigValueReader.logMissingValue(key, "Long")
        return 0L
    }
}
