package app.telemetry

// STAND-IN while app/telemetry/DispatchHelper.kt is excluded (it is joined on another branch):
// only what the video job calls. Delete this file when DispatchHelper.kt compiles.

import androidx.fragment.app.c1_2
import dependencies.PlayerType

/** The dependency checker of the video job (DispatchHelper(exoPlayerVersionChecker)). */
class DispatchHelper(val target: Any?) {
    constructor(exoPlayerVersionChecker: c1_2) : this(exoPlayerVersionChecker as Any?)

    companion object {
        /** Whether the player module's class can be loaded. */
        fun isDependencyAvailable(dep: PlayerType): Boolean = c1_2.K0(dep.className)
    }
}
