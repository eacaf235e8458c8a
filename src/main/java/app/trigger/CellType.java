/*
 * Links each of the five cell types, NR, LTE, GSM, CDMA and WCDMA, to the matching TriggerType
 * that getTriggerType returns.
 */
package app.trigger;

public enum CellType
{
	NR_CELL(TriggerType.NR_CELL),

	LTE_CELL(TriggerType.LTE_CELL),

	GSM_CELL(TriggerType.GSM_CELL),

	CDMA_CELL(TriggerType.CDMA_CELL),

	WCDMA_CELL(TriggerType.WCDMA_CELL);

	private final TriggerType triggerType;

	CellType(TriggerType triggerType)
	{
		this.triggerType = triggerType;
	}

	public final TriggerType getTriggerType()
	{
		return this.triggerType;
	}
}
