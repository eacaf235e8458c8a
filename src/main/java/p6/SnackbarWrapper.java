package p6;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

/** Snackbar wrapper: make makes it (duration 0 = long), layout is its view, show shows it. */
public final class SnackbarWrapper {
    public final Snackbar snackbar;
    public final ViewGroup layout;

    private SnackbarWrapper(Snackbar snackbar) {
        this.snackbar = snackbar;
        this.layout = (ViewGroup) snackbar.getView();
    }

    public static SnackbarWrapper make(View view, CharSequence text, int duration) {
        return new SnackbarWrapper(Snackbar.make(view, text, duration == 0 ? Snackbar.LENGTH_LONG : duration));
    }

    public void show() {
        snackbar.show();
    }
}
