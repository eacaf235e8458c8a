package app.speedtest.util

/**
 * The "GmsDynamite" thread whose context class loader SpeedTestUtils.sharedClassLoader shares. It
 * only waits until it is interrupted; as a daemon it does not keep the process alive.
 */
class DynamiteThreadRunner(group: ThreadGroup) : Thread(group, "GmsDynamite") {
    init {
        isDaemon = true
    }

    override fun run() {
        synchronized(this) {
            while (true) {
                try {
                    (this as Object).wait()
                } catch (e: InterruptedException) {
                    return
                }
            }
        }
    }
}
