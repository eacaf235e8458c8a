/*
 * A public factory for CallbackKey, whose constructor is package-private.
 */
package app.common.callback;

public final class CallbackKeys {
    private CallbackKeys() {
    }

    public static CallbackKey create(Object listener, String type) {
        return new CallbackKey(listener, type);
    }
}
