/*
 * Decides whether a scheduled task's Wi-Fi condition holds, based on the WifiState the trigger was
 * built with: connected, disconnected, or connected to a network whose SSID matches the task's
 * pattern. Each case reads the Wi-Fi connection status from the data source's network status, and
 * a case whose check fails ends in false. Equality and hashing both use the state, data source,
 * trigger type and filter, so equal triggers hash alike.
 */
package app.trigger

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.config.ConnectionStatus
import app.config3.ScheduledTask
import app.core2.DeviceDataSource
import app.jobs.JobIdFactory
import app.trigger.base.Trigger

class WifiConnectedTrigger(
    private val wifiConnectedTriggerType: WifiState,
    private val dataSource: DeviceDataSource,
    private val filter: JobIdFactory?
) : Trigger(dataSource)
{

    /**
     * Taken once from the WifiState when the trigger is built.
     */
    private val triggerType = wifiConnectedTriggerType.triggerType

    override fun getTriggerType(): TriggerType = triggerType

    override fun evaluate(task: ScheduledTask): Boolean {
        when (wifiConnectedTriggerType)
        {
            WifiState.CONNECTED ->
            {
                if (dataSource.networkStatus.getConnectionStatus(NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI) == ConnectionStatus.CONNECTED)
                {
                    return true;
                }
            }
            WifiState.DISCONNECTED ->
            {
                if (dataSource.networkStatus.getConnectionStatus(NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI) == ConnectionStatus.DISCONNECTED)
                {
                    return true
                }
            }
            WifiState.CONNECTED_TO_SSID ->
            {
                // The SSID case is checked only when a filter was supplied; without one, evaluate
                // returns false.
                if (filter != null)
                {
                    val wiFiConnected = dataSource.networkStatus.getConnectionStatus(NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI) == ConnectionStatus.CONNECTED
                    val ssid = dataSource.networkStatus.currentWifiStatus.ssid()

                    val networkFilter = task.pattern
                    // A null or empty SSID or pattern never matches. Otherwise the whole SSID must
                    // match the regex, so the pattern "Home.*" matches "HomeNet", but "Home" does
                    // not match "MyHome".
                    val ssidMatches = if (ssid.isNullOrEmpty() || networkFilter.isNullOrEmpty()) {
                        false
                    } else {
                        Regex(networkFilter)
                            .matches(ssid)
                    }

                    if (wiFiConnected && ssidMatches)
                    {
                        return true
                    }
                }
            }
        }
        return false
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WifiConnectedTrigger

        if (wifiConnectedTriggerType != other.wifiConnectedTriggerType) return false
        if (dataSource != other.dataSource) return false
        if (triggerType != other.triggerType) return false
        if (filter != other.filter) return false

        return true
    }

    override fun hashCode(): Int {
        var result = wifiConnectedTriggerType.hashCode()
        result = 31 * result + triggerType.hashCode()
        result = 31 * result + dataSource.hashCode()
        result = 31 * result + (filter?.hashCode() ?: 0)
        return result
    }
}
