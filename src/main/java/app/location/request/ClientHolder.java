/*
 * Holds one CallbackHolder under the object's lock: setClient swaps in a new holder after clearing
 * the previous one, and releaseClient clears the current holder without replacing it.
 */
package app.location.request;

import app.common.callback.CallbackHolder;
import app.location.core.ListenerBinder;

public final class ClientHolder extends ListenerBinder {
    public CallbackHolder client;

    public ClientHolder(CallbackHolder client) {
        this.client = client;
    }

    public final synchronized void setClient(CallbackHolder newClient) {
        CallbackHolder oldClient = this.client;
        // An identity check, so passing the holder already stored does not clear it.
        if(oldClient != newClient) {
            oldClient.clear();
            this.client = newClient;
        }
    }

    public final synchronized void releaseClient() {
        this.client.clear();
    }
}
