package widgets;

import android.view.View;
import android.widget.FrameLayout;

/** Puts a view into a frame. */
public class ViewAttacher {
    public void attach(View view, FrameLayout frame) {
        frame.addView(view);
    }
}
