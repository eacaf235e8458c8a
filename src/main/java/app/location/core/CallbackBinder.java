package app.location.core;

import android.os.Binder;

/** Binder of a location callback; the service calls clearClient when the callback is removed. */
public abstract class CallbackBinder extends Binder {
    public abstract void clearClient();
}
