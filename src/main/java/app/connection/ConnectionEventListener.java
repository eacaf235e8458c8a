package app.connection;

import util.MapUtils;

public interface ConnectionEventListener {
    void onProgress(int bytesRead);

    /**
     * Every outcome arrives as a MapUtils subclass: a ByteResult body, or an error such as
     * ConnectionErrorType or EndpointError.
     */
    void onResult(MapUtils result);
}
