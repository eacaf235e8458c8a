package fonts;

import android.widget.TextView;

/** A text view waiting for a typeface that loads in the background. */
public class TypefaceHolder {
    public TextView target;

    public TypefaceHolder(TextView target) {
        this.target = target;
    }
}
