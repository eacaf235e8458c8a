/*
 * Holds a one-shot result and passes it to its listeners; complete is package-private, so only
 * code in app.tasks can finish it.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.List;

/** The result side of a TaskSource: completes once and tells its listeners. */
public final class TaskFuture {
    /** Told when the future completes. */
    public interface Listener {
        void onComplete(TaskFuture future);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;

    public void addListener(Listener listener) {
        boolean now;
        synchronized (this) {
            now = complete;
            if (!now) listeners.add(listener);
        }
        // Listeners run outside the lock, so one added after completion is called at once on the
        // caller's thread.
        if (now) listener.onComplete(this);
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized Object getResult() {
        return result;
    }

    boolean complete(Object value) {
        List<Listener> toTell;
        synchronized (this) {
            // A second complete returns false and keeps the first result.
            if (complete) return false;
            complete = true;
            result = value;
            // The copy lets listeners run without the lock, and clearing means each listener is
            // called once.
            toTell = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Listener listener : toTell) listener.onComplete(this);
        return true;
    }
}
