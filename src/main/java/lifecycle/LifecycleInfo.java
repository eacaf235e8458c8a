package lifecycle;

import android.os.Bundle;

/** How far a lifecycle fragment has got (1 created, 2 started, 3 resumed, 4 stopped) and its saved state. */
public class LifecycleInfo {
    public int level;
    public Bundle savedState;
}
