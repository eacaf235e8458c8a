package app.connection;

import util.MapUtils;

/**
 * Two shared instances exist, and this class adds no state to tell them apart.
 */
public final class ConnectionErrorType extends MapUtils {
    public static final ConnectionErrorType UNKNOWN_ERROR = new ConnectionErrorType();
    public static final ConnectionErrorType TIMEOUT_ERROR = new ConnectionErrorType();
}
