package cell

/**
 * A measurement snapshot read by parcel.ParcelCreator 8: its 29 values in the writer's order. The
 * first commit names none of them, so they are kept as read.
 */
class CellSignalInfo(vararg val values: Any?)
