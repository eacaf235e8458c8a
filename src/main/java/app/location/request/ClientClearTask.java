package app.location.request;

/**
 * Sent when the service has removed a callback (7) or listener (8) binder: clears the holder that
 * the binder's provider holds now.
 */
public final class ClientClearTask {
    public final Object binder;
    public final int kind;

    public ClientClearTask(Object binder, int kind) {
        this.binder = binder;
        this.kind = kind;
    }

    public void notifyListener(Object listener) {
        ClientProvider provider = kind == 7 ? ((ClientClearer) binder).provider : ((ClientCleanup) binder).provider;
        provider.getClient().clear();
    }
}
