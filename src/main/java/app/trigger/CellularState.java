/*
 * Pairs cellular CONNECTED and DISCONNECTED with their TriggerType, one fixed value per constant.
 */
package app.trigger;

public enum CellularState
{
	CONNECTED(TriggerType.CELLULAR_CONNECTED),

	DISCONNECTED(TriggerType.CELLULAR_DISCONNECTED);

	private final TriggerType triggerType;

	CellularState(TriggerType triggerType)
	{
		this.triggerType = triggerType;
	}

	public final TriggerType getTriggerType()
	{
		return this.triggerType;
	}
}
