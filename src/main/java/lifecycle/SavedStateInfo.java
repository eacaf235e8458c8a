package lifecycle;

import android.os.Bundle;

/** The same state as LifecycleInfo, for a support fragment. */
public class SavedStateInfo {
    public int level;
    public Bundle savedState;
}
