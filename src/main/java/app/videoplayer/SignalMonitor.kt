package app.videoplayer

import android.content.Context
import app.hub.ComponentHub
import app.network.ServiceStateDetector
import java.io.Serializable

/** The network type observer sent to the player for adaptive mode 3; one per process. */
class SignalMonitor private constructor(@Transient val context: Context, @Transient val serviceStateDetector: ServiceStateDetector) : Serializable {
    @Transient
    var componentHub: ComponentHub? = null

    companion object {
        @Volatile
        private var instance: SignalMonitor? = null

        @JvmStatic
        fun getInstance(context: Context, serviceStateDetector: ServiceStateDetector): SignalMonitor =
            instance ?: synchronized(this) { instance ?: SignalMonitor(context.applicationContext, serviceStateDetector).also { instance = it } }
    }
}
