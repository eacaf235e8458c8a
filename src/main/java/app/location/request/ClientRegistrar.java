/*
 * Acts both as the provider of a CallbackHolder and as the unregister call for a LocationClient.
 * getClient and setClient share the synchronized client field, and setClient clears the old holder
 * before replacing it. unregister takes that holder's key, removes the matching ClientHolder from
 * the client's listener map, and then either completes the task with false or releases the holder
 * and sends a removal request to the service.
 */
package app.location.request;

import android.os.Parcel;

import app.binder.BaseProxy;
import app.collection.ListenerMap;
import app.common.api.ApiDescriptor;
import app.common.callback.CallbackHolder;
import app.common.callback.CallbackKey;
import app.common.callback.ClientCall;
import app.common.internal.BaseClient;
import app.tasks.TaskSource;

public final class ClientRegistrar implements ClientProvider, ClientCall {
    public CallbackHolder client;

    public ClientRegistrar(CallbackHolder client) {
        this.client = client;
    }

    @Override
    public final synchronized CallbackHolder getClient() {
        return this.client;
    }

    /**
     * Empty body: there is no state to reset here.
     */
    @Override
    public final void reset() {
    }

    @Override
    public final synchronized void setClient(CallbackHolder newClient) {
        CallbackHolder oldClient = this.client;
        if(oldClient != newClient) {
            oldClient.clear();
            this.client = newClient;
        }
    }

    @Override
    public final void unregister(BaseClient iface, Object data) {
        TaskSource task = (TaskSource)data;
        LocationClient locationClient = (LocationClient)iface;
        ApiDescriptor api = LocationApi.api;
        CallbackKey key = this.client.key;
        // With a null key nothing is looked up, and the task is not completed by this method.
        if(key != null) {
            ListenerMap map = locationClient.listeners;
            // The map lock is held across the removal, the release and the send, so other code
            // synchronizing on the map sees them as one step.
            synchronized (map) {
                ClientHolder holder = (ClientHolder)locationClient.listeners.remove(key);
                if(holder == null) {
                    // There is no entry for this key, so the task ends with false rather than an
                    // exception.
                    task.setResult(Boolean.FALSE);
                } else {
                    holder.releaseClient();
                    BaseProxy service = (LocationService)locationClient.getService();
                    // Pairs the value TRUE with the task so the task can be completed once the
                    // service answers.
                    BooleanResultCallback result = new BooleanResultCallback(Boolean.TRUE, task);
                    UpdateRequest request = new UpdateRequest(2, null, holder, result);
                    // Transaction 75 carries the removal request to the service
                    Parcel parcel = service.obtainParcel();
                    ParcelWriter.putParcelable(parcel, request);
                    service.send(75, parcel);
                }
            }
        }
    }
}
