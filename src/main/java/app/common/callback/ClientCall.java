package app.common.callback;

import app.common.internal.BaseClient;

/** Removes a registration from a connected client; data is the task to complete. */
public interface ClientCall {
    void unregister(BaseClient client, Object data);
}
