package app.location.core;

import android.os.Binder;

/** Binder that stands for one registered listener in requests sent to the location service. */
public abstract class ListenerBinder extends Binder {
}
