package runnables

import app.speedtest.SpeedTestFragment

/** Starts a test on [fragment] when run (kind 0). */
class DelayedStarter(val fragment: SpeedTestFragment, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) fragment.onStartTestClicked()
    }
}
