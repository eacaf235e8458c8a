package prefs

import android.content.Context
import android.content.SharedPreferences

/** The SDK-id store: the running SDK id and the comma-joined SDK ids in this app. */
class SdkPreferencesRepository(private val context: Context) {
    fun preferences(): SharedPreferences = context.getSharedPreferences("sdk_preferences", Context.MODE_PRIVATE)

    fun runningSdkId(): String? = preferences().getString("runningSdkId", null)

    fun sdkIdList(): List<String>? =
        preferences().getString("sdkInTheAppList", null)?.split(",")?.filter { it.isNotEmpty() }?.toMutableList()
}
