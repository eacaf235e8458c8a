package host

import app.speedtest.SpeedTestFragment

/** The host activity fills in a fragment's components. */
interface FragmentInjector {
    fun inject(fragment: SpeedTestFragment)
}
