/*
 * Defines two shared DownloadOutcome error constants, unknown and timeout, as the instances
 * created here.
 */
package app.connection;

import util.DownloadOutcome;

public final class ConnectionErrorType extends DownloadOutcome {
    public static final ConnectionErrorType UNKNOWN_ERROR = new ConnectionErrorType();
    public static final ConnectionErrorType TIMEOUT_ERROR = new ConnectionErrorType();
}
