package remoteconfig

/** Told when a remote-config fetch ends, and when fetched values were activated. */
interface ConfigCallback {
    fun onFetchComplete(successful: Boolean)

    fun onFetchSuccess() {}
}
