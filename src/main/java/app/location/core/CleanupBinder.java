package app.location.core;

import android.os.Binder;

/** Binder of a location listener; the service calls clearClient when the listener is removed. */
public abstract class CleanupBinder extends Binder {
    public abstract void clearClient();
}
