/*
 * Starts a remote-config fetch and reports its outcome to the callback.
 */
package remoteconfig

interface RemoteConfigSource {
    fun fetchConfig(callback: ConfigCallback)
}
