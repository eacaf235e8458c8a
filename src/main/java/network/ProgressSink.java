package network;

/** Hears the bytes an upload has written. */
public interface ProgressSink {
    void onBytesWritten(long bytes);
}
