/*
 * Maps Wi-Fi CONNECTED, CONNECTED_TO_SSID and DISCONNECTED to their TriggerType, so that
 * connecting to an SSID has a trigger of its own, apart from CONNECTED.
 */
package app.trigger;

public enum WifiState
{
	CONNECTED(TriggerType.WIFI_CONNECTED),

	CONNECTED_TO_SSID(TriggerType.WIFI_CONNECTED_TO_SSID),

	DISCONNECTED(TriggerType.WIFI_DISCONNECTED);

	private final TriggerType triggerType;

	WifiState(TriggerType triggerType)
	{
		this.triggerType = triggerType;
	}

	public final TriggerType getTriggerType()
	{
		return this.triggerType;
	}
}
