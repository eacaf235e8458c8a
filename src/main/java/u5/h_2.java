package u5;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Bottom-sheet dialog; u is its behaviour handle, null until g() looks it up. */
public class h_2 extends BottomSheetDialog {
    public Behavior u;

    public h_2(Context context) {
        super(context);
    }

    public void g() {
        u = new Behavior(getBehavior());
    }

    /** Z: whether the sheet can be dragged; I(state): set the sheet's state (3 = expanded). */
    public static final class Behavior {
        private final BottomSheetBehavior<FrameLayout> behavior;
        public boolean Z = true;

        Behavior(BottomSheetBehavior<FrameLayout> behavior) {
            this.behavior = behavior;
        }

        public void I(int state) {
            behavior.setDraggable(Z);
            behavior.setState(state);
        }
    }
}
