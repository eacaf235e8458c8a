package app.fonts;

import android.widget.TextView;

/**
 * A text view waiting for a typeface that loads in the background. (Not in a top-level package
 * "fonts": a class folder of that name hides the system fonts Robolectric loads from "fonts/".)
 */
public class TypefaceHolder {
    public TextView target;

    public TypefaceHolder(TextView target) {
        this.target = target;
    }
}
