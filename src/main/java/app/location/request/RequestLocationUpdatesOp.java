/*
 * Requests location updates once a client is connected. It wraps the operation's CallbackHolder in
 * a fresh ClientRegistrar and asks the LocationClient for updates. A new TaskSource is passed
 * along, and its future reports back to this operation through a CityListFilter.
 */
package app.location.request;

import com.google.android.gms.location.LocationRequest;

import app.common.api.ApiClient;
import app.common.api.ConnectedClient;
import app.common.callback.CallbackHolder;
import app.tasks.TaskSource;

public final class RequestLocationUpdatesOp extends ClientOperation {
    public final CallbackHolder client;
    public final LocationRequest request;

    public RequestLocationUpdatesOp(ApiClient apiClient, CallbackHolder client, LocationRequest request) {
        super(apiClient);
        this.client = client;
        this.request = request;
    }

    @Override
    public final void executeOnClient(ConnectedClient iface) {
        LocationClient locationClient = (LocationClient)iface;
        ClientRegistrar registrar = new ClientRegistrar(this.client);
        TaskSource task = new TaskSource();
        CityListFilter filter = new CityListFilter(this, 0);
        task.future.addListener(filter);
        locationClient.requestUpdates(registrar, this.request, task);
    }
}
