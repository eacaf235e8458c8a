package initialisation

import android.app.Application

/** The application the SDK runs in, kept for its parts that need a context. */
object SdkContext {
    @Volatile
    var application: Application? = null
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }
}
