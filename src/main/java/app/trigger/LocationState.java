/*
 * Maps location enabled or disabled, each in a mandatory or optional form, to the TriggerType of
 * the same name. The four constants cover every combination.
 */
package app.trigger;

public enum LocationState
{
	LOCATION_ENABLED_MANDATORY(TriggerType.LOCATION_ENABLED_MANDATORY),

	LOCATION_ENABLED_OPTIONAL(TriggerType.LOCATION_ENABLED_OPTIONAL),

	LOCATION_DISABLED_MANDATORY(TriggerType.LOCATION_DISABLED_MANDATORY),

	LOCATION_DISABLED_OPTIONAL(TriggerType.LOCATION_DISABLED_OPTIONAL);

	private final TriggerType triggerType;

	LocationState(TriggerType triggerType)
	{
		this.triggerType = triggerType;
	}

	public final TriggerType getTriggerType()
	{
		return this.triggerType;
	}
}
