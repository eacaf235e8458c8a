package app.speedtest

import androidx.lifecycle.Observer
import connection.ConnectionInfo

/** Shows each new connection on the fragment ("Connected to" before a result, "Results on" after). */
class ConnectionObserver(val fragment: SpeedTestFragment) : Observer<ConnectionInfo> {
    override fun onChanged(value: ConnectionInfo) {
        fragment.connectionInfo = value
        val context = fragment.context ?: return
        SpeedTestFragment.updateConnectionInfo(fragment, context, fragment.speedTestResult != null, value)
    }
}
