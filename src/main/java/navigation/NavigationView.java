package navigation;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/** The navigation drawer: an insets frame whose presenter lays out the header and the menu. */
public class NavigationView extends InsetsContainer {
    public final Presenter presenter;

    public NavigationView(Context context) {
        super(context);
        presenter = new Presenter(new LinearLayout(context), new View(context));
    }

    public static class Presenter {
        public int topInset;
        public boolean behindStatusBar = true;
        public final LinearLayout headerLayout;
        public final View menuView;

        public Presenter(LinearLayout headerLayout, View menuView) {
            this.headerLayout = headerLayout;
            this.menuView = menuView;
        }
    }
}
