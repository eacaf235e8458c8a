package app.connection;

import util.MapUtils;

public interface ConnectionEventListener {
    void onConnectionChanged(int i);

    /**
     * Errors arrive as MapUtils subclasses, such as ConnectionErrorType or EndpointError.
     */
    void onError(MapUtils mapUtils);
}
