/*
 * Overrides clearClient to dispatch a ClientClearTask tagged 8 through the provider's current
 * client; otherwise the same as ClientClearer.
 */
package app.location.request;

import app.location.core.CleanupBinder;

public final class ClientCleanup extends CleanupBinder {
    public final ClientProvider provider;

    public ClientCleanup(ClientProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void clearClient() {
        this.provider.getClient().dispatch(
                new ClientClearTask(this, 8)
        );
    }
}
