package app.common.callback;

import java.util.concurrent.Executor;

import app.location.request.ClientClearTask;

/**
 * Holds a listener and the executor its notifications run on. Once cleared, queued notifications
 * no longer reach the listener.
 */
public final class CallbackHolder {
    private final Executor executor;
    private volatile Object listener;
    public volatile CallbackKey key;

    public CallbackHolder(Executor executor, Object listener, String type) {
        this.executor = executor;
        this.listener = listener;
        this.key = CallbackKeys.create(listener, type);
    }

    public void clear() {
        listener = null;
        key = null;
    }

    public void dispatch(ClientClearTask task) {
        executor.execute(() -> {
            Object current = listener;
            if (current != null) {
                task.notifyListener(current);
            }
        });
    }
}
