package ui

import androidx.appcompat.app.AppCompatDelegate

object UiSetup {
    /** Lets vector drawables be used from resources on all API levels. */
    @JvmStatic
    fun init() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }
}
