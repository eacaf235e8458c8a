/*
 * Observes cell-info changes and answers each one by calling refresh on the CellInfoCollector
 * given at construction.
 */
package app.core2;

import java.util.List;

import telephony.CellsInfoObserver;

public final class CellsInfoListener implements CellsInfoObserver {
    public final CellInfoCollector owner;

    public CellsInfoListener(CellInfoCollector owner) {
        this.owner = owner;
    }

    @Override // telephony.CellsInfoObserver
    public final void onCellsInfoChanged(List list) {
        new StringBuilder("onCellsInfoChanged() called with: cellsInfo = ").append(list);
        this.owner.refresh();
    }
}
