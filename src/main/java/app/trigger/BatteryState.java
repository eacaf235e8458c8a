/*
 * Maps each battery condition, OK or LOW, to the TriggerType that getTriggerType returns.
 */
package app.trigger;

public enum BatteryState
{
	OK(TriggerType.BATTERY_OK),

	LOW(TriggerType.BATTERY_LOW);

	private final TriggerType triggerType;

	BatteryState(TriggerType triggerType)
	{
		this.triggerType = triggerType;
	}

	public final TriggerType getTriggerType()
	{
		return this.triggerType;
	}
}
