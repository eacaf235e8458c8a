package io.sentry

import android.app.Application
import android.util.Log
import remoteconfig.ConfigCallback

/** The start-up remote-config fetch's callback: it only logs the outcome. */
class StartupConfigCallback(val application: Application) : ConfigCallback {
    override fun onFetchComplete(successful: Boolean) {
        Log.i("RemoteConfig", if (successful) "Remote config fetched" else "Remote config fetch failed; defaults stay in force")
    }
}
