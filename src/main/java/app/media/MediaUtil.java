package app.media;

/** Reads a version number from a line of text. */
public final class MediaUtil {
    private MediaUtil() {
    }

    /** The line's number; a null line gives null. */
    public static Object parseVersion(String line) {
        return line == null ? null : Integer.valueOf(line.trim());
    }
}
