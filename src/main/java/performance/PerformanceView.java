package performance;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** The app-performance grid's host: its column count and the container whose height the cells share. */
public class PerformanceView extends FrameLayout {
    public int columns;
    public View container;

    public PerformanceView(Context context, int columns, View container) {
        super(context);
        this.columns = columns;
        this.container = container;
    }
}
