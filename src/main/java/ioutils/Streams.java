/*
 * Holds one static helper that closes a Closeable, doing nothing for null and swallowing any
 * IOException that close throws.
 */
package ioutils;

import java.io.Closeable;
import java.io.IOException;

public final class Streams {
    private Streams() {
    }

    /** Closes, ignoring null and errors. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
