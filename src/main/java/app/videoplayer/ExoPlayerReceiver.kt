package app.videoplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.PlatformUtils
import app.hub.ComponentHub
import app.measure.MeasurementHelper

/** The video test's handler on the app's main thread, for what the player hands back there (it hands back nothing). */
class ExoPlayerReceiver(
    val context: Context,
    looper: Looper,
    val componentHub: ComponentHub?,
    val exoPlayerVersionChecker: PlatformUtils,
    val measurementHelper: MeasurementHelper
) : Handler(looper)
