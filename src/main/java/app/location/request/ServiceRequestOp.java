/*
 * Removes an UpdateListener's registration once a client is connected. It builds a callback key
 * from the listener and the UpdateListener simple name, then has the LocationClient remove that
 * key, passing true and a TaskSource whose future reports back through a CityListFilter.
 */
package app.location.request;

import app.common.api.ApiClient;
import app.common.api.ConnectedClient;
import app.common.callback.CallbackKey;
import app.common.callback.CallbackKeys;
import app.location.core.UpdateListener;
import app.tasks.TaskSource;

public final class ServiceRequestOp extends ClientOperation {
    public final UpdateListener listener;

    public ServiceRequestOp(ApiClient client, UpdateListener listener) {
        super(client);
        this.listener = listener;
    }

    @Override
    public final void executeOnClient(ConnectedClient iface) {
        LocationClient client = (LocationClient)iface;
        // Uses the interface's name rather than the listener's runtime class, so every
        // implementation is keyed under the same type string.
        String simpleName = UpdateListener.class.getSimpleName();
        CallbackKey key = CallbackKeys.create(listener, simpleName);
        TaskSource task = new TaskSource();
        CityListFilter filter = new CityListFilter(this, 0);
        task.future.addListener(filter);
        client.removeListener(key, true, task);
    }
}
