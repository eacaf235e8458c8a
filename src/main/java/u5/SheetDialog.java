package u5;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/** Bottom-sheet dialog; behaviorHandle is its behaviour handle, null until lookUpBehavior() looks it up. */
public class SheetDialog extends BottomSheetDialog {
    public Behavior behaviorHandle;

    public SheetDialog(Context context) {
        super(context);
    }

    public void lookUpBehavior() {
        behaviorHandle = new Behavior(getBehavior());
    }

    /** draggable: whether the sheet can be dragged; setState(state): set the sheet's state (3 = expanded). */
    public static final class Behavior {
        private final BottomSheetBehavior<FrameLayout> behavior;
        public boolean draggable = true;

        Behavior(BottomSheetBehavior<FrameLayout> behavior) {
            this.behavior = behavior;
        }

        public void setState(int state) {
            behavior.setDraggable(draggable);
            behavior.setState(state);
        }
    }
}
