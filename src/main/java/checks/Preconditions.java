/*
 * Argument checks that return the value unchanged when it passes, so a call can wrap an expression
 * inline.
 */
package checks;

/** Argument checks. */
public final class Preconditions {
    private Preconditions() {
    }

    public static String checkNotEmpty(String value) {
        // An empty string fails the same way null does.
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("Given String is empty or null");
        return value;
    }

    public static <T> T checkNotNull(T value) {
        if (value == null) throw new NullPointerException("null reference");
        return value;
    }
}
