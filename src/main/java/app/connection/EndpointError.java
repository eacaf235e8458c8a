/*
 * Wraps an integer response code as a DownloadOutcome error. Two instances are equal exactly when
 * their codes match, and the code itself serves as the hash.
 */
package app.connection;

import a2.SharedHelpers;

import util.DownloadOutcome;

public final class EndpointError extends DownloadOutcome {
    public final int responseCode;

    public EndpointError(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class is final, so this instanceof check admits only EndpointError itself.
        if (!(obj instanceof EndpointError)) {
            return false;
        }
        return this.responseCode == ((EndpointError) obj).responseCode;
    }

    @Override
    public final int hashCode() {
        return this.responseCode;
    }

    @Override
    public final String toString() {
        return SharedHelpers.build(new StringBuilder("EndpointError(responseCode="), this.responseCode, ')');
    }
}
