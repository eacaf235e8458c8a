/*
 * Serves as the key for a registered listener. equals and hashCode both combine the listener's
 * identity with the type name, so keys that are equal always hash alike.
 */
package app.common.callback;


/** Identifies a registered listener: the listener instance and its type name. */
public final class CallbackKey {
    private final Object listener;
    private final String type;

    CallbackKey(Object listener, String type) {
        this.listener = listener;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CallbackKey)) return false;
        CallbackKey other = (CallbackKey) o;
        // This is reference comparison: two distinct listeners that are equal by equals() still
        // give different keys.
        return listener == other.listener && type.equals(other.type);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(listener) * 31 + type.hashCode();
    }

    @Override
    public String toString() {
        return type + "@" + Integer.toHexString(System.identityHashCode(listener));
    }
}
