package app.trigger;

/**
 * Single-constant enum linking CHANGED to TriggerType.CONNECTION_CHANGED; it also exposes a static
 * ConnectionStateCompanion instance named Companion.
 */
public enum ConnectionState
{
	CHANGED(TriggerType.CONNECTION_CHANGED);

	public static final ConnectionStateCompanion Companion = new ConnectionStateCompanion();

	private final TriggerType triggerType;

	ConnectionState(TriggerType triggerType)
	{
		this.triggerType = triggerType;
	}

	public final TriggerType getTriggerType()
	{
		return this.triggerType;
	}
}
