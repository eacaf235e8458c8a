/*
 * Waits for the cell's first global layout, sets the stored height on the grid layout parameters,
 * applies them to the cell, then unregisters itself.
 */
package performance;

import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.LinearLayout;

/** Once laid out, a cell gets the container's height and the listener removes itself. */
public class PerformanceLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Object owner;
    private final LinearLayout cell;
    private final int height;
    private final GridLayout.LayoutParams params;

    public PerformanceLayoutListener(Object owner, LinearLayout cell, int height, GridLayout.LayoutParams params) {
        this.owner = owner;
        this.cell = cell;
        this.height = height;
        this.params = params;
    }

    @Override
    public void onGlobalLayout() {
        params.height = height;
        cell.setLayoutParams(params);
        // setLayoutParams asks for another layout; without this removal that pass would call the
        // listener again.
        cell.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
