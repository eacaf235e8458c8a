package app.location.request;

import android.os.Parcel;

import com.google.android.gms.location.LocationRequest;

import app.collection.ListenerMap;
import app.common.api.ConnectedClient;
import app.common.callback.CallbackHolder;
import app.common.callback.CallbackKey;
import app.common.internal.BaseClient;
import app.tasks.TaskSource;

/** Client of the location service: keeps the registered holders by key and sends transaction 75. */
public final class LocationClient extends BaseClient implements ConnectedClient {
    public final ListenerMap listeners = new ListenerMap();
    private final LocationService service;

    public LocationClient(LocationService service) {
        this.service = service;
    }

    @Override
    public Object getService() {
        return service;
    }

    /** Registers (or re-points) the registrar's holder and sends the request; the service completes the task. */
    public void requestUpdates(ClientRegistrar registrar, LocationRequest request, TaskSource task) {
        CallbackHolder client = registrar.getClient();
        CallbackKey key = client.key;
        synchronized (listeners) {
            ClientHolder holder = (ClientHolder) listeners.get(key);
            if (holder == null) {
                holder = new ClientHolder(client);
                listeners.put(key, holder);
            } else {
                holder.setClient(client);
            }
            send(new UpdateRequest(1, request, holder, new BooleanResultCallback(Boolean.TRUE, task)));
        }
    }

    /** Removes the holder under key; an unknown key completes the task with FALSE. */
    public void removeListener(CallbackKey key, boolean z, TaskSource task) {
        synchronized (listeners) {
            ClientHolder holder = (ClientHolder) listeners.remove(key);
            if (holder == null) {
                task.setResult(Boolean.FALSE);
                return;
            }
            holder.releaseClient();
            send(new UpdateRequest(2, null, holder, new BooleanResultCallback(Boolean.TRUE, task)));
        }
    }

    private void send(UpdateRequest request) {
        Parcel parcel = service.obtainParcel();
        ParcelWriter.putParcelable(parcel, request);
        service.send(75, parcel);
    }
}
