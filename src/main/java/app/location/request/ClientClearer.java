/*
 * Overrides clearClient to dispatch a ClientClearTask tagged 7 through the provider's current
 * client; otherwise the same as ClientCleanup.
 */
package app.location.request;

import app.location.core.CallbackBinder;

public final class ClientClearer extends CallbackBinder {
    public final ClientProvider provider;

    public ClientClearer(ClientProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void clearClient() {
        this.provider.getClient().dispatch(
                new ClientClearTask(this, 7)
        );
    }
}
