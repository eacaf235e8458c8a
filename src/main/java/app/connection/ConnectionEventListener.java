package app.connection;

import util.DownloadOutcome;

public interface ConnectionEventListener {
    void onProgress(int bytesRead);

    /**
     * Every outcome arrives as a DownloadOutcome subclass: a ByteResult body, or an error such as
     * ConnectionErrorType or EndpointError.
     */
    void onResult(DownloadOutcome result);
}
