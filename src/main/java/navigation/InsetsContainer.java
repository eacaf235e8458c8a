package navigation;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

/** A frame that keeps the window insets it was given and may draw a drawable over them (the scrim-insets layout role). */
public class InsetsContainer extends FrameLayout {
    public Rect insetRect;
    public Drawable insetDrawable;

    public InsetsContainer(Context context) {
        super(context);
    }
}
