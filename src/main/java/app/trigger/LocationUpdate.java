/*
 * Ties the two location updates, improved and expired, to their TriggerType, which getTriggerType
 * returns unchanged.
 */
package app.trigger;

public enum LocationUpdate
{
	LOCATION_HAS_IMPROVED(TriggerType.LOCATION_HAS_IMPROVED),

	LOCATION_EXPIRED(TriggerType.LOCATION_EXPIRED);

	private final TriggerType triggerType;

	LocationUpdate(TriggerType triggerType)
	{
		this.triggerType = triggerType;
	}

	public final TriggerType getTriggerType()
	{
		return this.triggerType;
	}
}
