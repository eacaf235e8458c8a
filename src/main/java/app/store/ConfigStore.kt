package app.store

import android.content.Context
import android.content.SharedPreferences
import io.sentry.b2_2

/** The app's preferences ("preferences"): consent, first-run and dialog flags. */
class ConfigStore(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    fun getPreferences(): SharedPreferences = preferences

    fun isDataCollectionEnabled(): Boolean = preferences.getBoolean(PREF_DATA_COLLECTION, false)

    fun setDataCollectionEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(PREF_DATA_COLLECTION, enabled).apply()
    }

    companion object {
        const val PREF_DATA_COLLECTION = "pref_data_collection_consent"

        @JvmStatic
        fun getInstance(): ConfigStore = b2_2.j(ConfigStore::class.java) as ConfigStore

        @JvmStatic
        fun getBoolean(key: String): Boolean = getInstance().preferences.getBoolean(key, false)
    }
}
