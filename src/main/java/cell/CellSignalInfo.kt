package cell

/**
 * A measurement snapshot read by parcel.ParcelCreator 8: its 29 values in the writer's order.
 */
class CellSignalInfo(vararg val values: Any?)
