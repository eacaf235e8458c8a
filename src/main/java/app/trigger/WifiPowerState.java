/*
 * Links Wi-Fi ON and OFF to the TriggerType values WIFI_ON and WIFI_OFF.
 */
package app.trigger;

public enum WifiPowerState
{
	ON(TriggerType.WIFI_ON),

	OFF(TriggerType.WIFI_OFF);

	private final TriggerType triggerType;

	WifiPowerState(TriggerType triggerType)
	{
		this.triggerType = triggerType;
	}

	public final TriggerType getTriggerType()
	{
		return this.triggerType;
	}
}
