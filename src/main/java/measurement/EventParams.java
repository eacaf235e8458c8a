/*
 * Wraps an event's Bundle. getBundle returns a new Bundle copied from it, so edits to the result
 * leave the stored mappings unchanged.
 */
package measurement;

import android.os.Bundle;

/** An event's parameters. */
public class EventParams {
    public final Bundle bundle;

    public EventParams(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return new Bundle(bundle);
    }

    @Override
    public String toString() {
        return bundle.toString();
    }
}
