package app.store

import android.content.Context
import android.content.SharedPreferences
import io.sentry.DiContainer

/** The app's preferences ("preferences"): consent, first-run and dialog flags. */
class ConfigStore(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    fun getPreferences(): SharedPreferences = preferences

    fun isDataCollectionEnabled(): Boolean = preferences.getBoolean(PREF_DATA_COLLECTION, false)

    fun setDataCollectionEnabled(enabled: Boolean) {
        preferences.edit().putBoolean(PREF_DATA_COLLECTION, enabled).apply()
    }

    /** True once the one-time dialog [key] has been shown (or marked "don't show again"). */
    fun hasShown(key: String): Boolean = preferences.getBoolean(key, false)

    fun setShown(key: String) {
        preferences.edit().putBoolean(key, true).apply()
    }

    /**
     * Notes that the speed-test screen wants location. OverflowMenuController keeps its own flag,
     * "pref_should_request_location_permission", written after its first dialog, so that the first
     * dialog asks for the permission and only later ones offer the settings.
     */
    fun setShouldRequestLocationPermission(value: Boolean) {
        preferences.edit().putBoolean("should_request_location_permission", value).apply()
    }

    /** The helper figure's hints are on unless turned off ("pref_show_dialogs"). */
    fun canShowDialogs(): Boolean = preferences.getBoolean("pref_show_dialogs", true)

    /** True until the speed-test screen has been opened once ("pref_is_first_time_launch"). */
    fun isFirstRun(): Boolean = preferences.getBoolean("pref_is_first_time_launch", true)

    companion object {
        const val PREF_DATA_COLLECTION = "pref_data_collection_consent"

        @JvmStatic
        fun getInstance(): ConfigStore = DiContainer.get(ConfigStore::class.java) as ConfigStore

        @JvmStatic
        fun getBoolean(key: String): Boolean = getInstance().preferences.getBoolean(key, false)
    }
}
