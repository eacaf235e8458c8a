package telephony

import android.telephony.CellInfo

/** Told when the visible cells change. */
interface CellsInfoObserver {
    fun onCellsInfoChanged(list: List<CellInfo>?)
}
