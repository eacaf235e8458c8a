package app.location.request;

import app.common.api.ApiClient;
import app.common.api.ConnectedClient;

/** An operation run on the API's connected client; its task's outcome comes back to onResult. */
public abstract class ClientOperation {
    public final ApiClient apiClient;
    public volatile Object result;

    protected ClientOperation(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public abstract void executeOnClient(ConnectedClient iface);

    public final void run() {
        executeOnClient(apiClient.client);
    }

    public void onResult(Object result) {
        this.result = result;
    }
}
