package p6;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

/** Snackbar wrapper: f makes it (0 = long), i is its layout, g shows it. */
public final class m_2 {
    public final Snackbar snackbar;
    public final ViewGroup i;

    private m_2(Snackbar snackbar) {
        this.snackbar = snackbar;
        this.i = (ViewGroup) snackbar.getView();
    }

    public static m_2 f(View view, CharSequence text, int duration) {
        return new m_2(Snackbar.make(view, text, duration == 0 ? Snackbar.LENGTH_LONG : duration));
    }

    public void g() {
        snackbar.show();
    }
}
