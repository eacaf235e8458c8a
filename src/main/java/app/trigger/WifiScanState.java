/*
 * Single constant that maps an available Wi-Fi scan to TriggerType.WIFI_SCAN.
 */
package app.trigger;

public enum WifiScanState
{
	WIFI_SCAN_AVAILABLE(TriggerType.WIFI_SCAN);

	private final TriggerType triggerType;

	WifiScanState(TriggerType triggerType)
	{
		this.triggerType = triggerType;
	}

	public final TriggerType getTriggerType()
	{
		return this.triggerType;
	}
}
