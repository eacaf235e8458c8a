// Stand-in for the remote-config client's callables (Firebase is not served); kind 1 applies settings.
package callables

import androidx.emoji2.text.RemoteConfigSettings
import remote.RemoteConfigClient
import java.util.concurrent.Callable

class NumberedCallable(val kind: Int, val client: RemoteConfigClient, val settings: RemoteConfigSettings) : Callable<Any?> {
    override fun call(): Any? {
        client.fetchHandler.metadata.prefs.edit()
            .putLong("fetch_timeout_in_seconds", settings.fetchTimeoutSeconds)
            .putLong("minimum_fetch_interval_in_seconds", settings.minimumFetchIntervalSeconds)
            .apply()
        return null
    }
}
