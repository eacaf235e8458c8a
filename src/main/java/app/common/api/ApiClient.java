package app.common.api;

/** The app-side handle of an API: the connected client its operations run on. */
public class ApiClient {
    public final ConnectedClient client;

    public ApiClient(ConnectedClient client) {
        this.client = client;
    }
}
