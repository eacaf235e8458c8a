package storage

import android.content.SharedPreferences

object PreferenceUtils {
    /** Writes [value] under [key] at once; null removes the key. */
    @JvmStatic
    fun putString(preferences: SharedPreferences, key: String, value: String?) {
        preferences.edit().putString(key, value).commit()
    }
}
