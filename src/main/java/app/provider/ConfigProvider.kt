package app.provider

import app.store.ConfigStore

/** The consent settings in force, loaded from the store at start and changed through it. */
class ConfigProvider(private val store: ConfigStore) {
    var dataCollectionEnabled = false
        private set

    fun load() {
        dataCollectionEnabled = store.isDataCollectionEnabled()
    }

    fun setDataCollectionEnabled(enabled: Boolean) {
        store.setDataCollectionEnabled(enabled)
        dataCollectionEnabled = enabled
    }
}
