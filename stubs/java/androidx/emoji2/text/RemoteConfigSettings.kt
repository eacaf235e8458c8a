// Stand-in for the remote-config client's settings and their builder (Firebase is not served).
package androidx.emoji2.text

import storage.FetchHandler

/** Remote-config settings: the fetch timeout and the minimum fetch interval, in seconds. */
class RemoteConfigSettings() {
    @JvmField var fetchTimeoutSeconds: Long = 60L
    @JvmField var minimumFetchIntervalSeconds: Long = FetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL

    constructor(builder: RemoteConfigSettings) : this() {
        fetchTimeoutSeconds = builder.fetchTimeoutSeconds
        minimumFetchIntervalSeconds = builder.minimumFetchIntervalSeconds
    }
}
