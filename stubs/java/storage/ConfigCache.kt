// Stand-in for the remote-config client's cache of one container (Firebase is not served).
package storage

import taskutil.ResultTask
import taskutil.TaskUtils

class ConfigCache {
    @Volatile var container: ConfigContainer? = null
        private set

    fun put(container: ConfigContainer): ResultTask {
        this.container = container
        return TaskUtils.forResult(container)
    }

    fun get(): ResultTask = TaskUtils.forResult(container)
}
