/*
 * Maps network CONNECTED and DISCONNECTED to their TriggerType and, like ConnectionState, exposes
 * a static NetworkStateCompanion instance named Companion.
 */
package app.trigger;

public enum NetworkState
{
	CONNECTED(TriggerType.NETWORK_CONNECTED),

	DISCONNECTED(TriggerType.NETWORK_DISCONNECTED);

	public static final NetworkStateCompanion Companion = new NetworkStateCompanion();

	private final TriggerType triggerType;

	NetworkState(TriggerType triggerType)
	{
		this.triggerType = triggerType;
	}

	public final TriggerType getTriggerType()
	{
		return this.triggerType;
	}
}
