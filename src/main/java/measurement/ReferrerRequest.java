/*
 * Pairs a package name with a ReferrerContext, and through it the measurement service, for one
 * install-referrer lookup.
 */
package measurement;

/** An install-referrer lookup for a package. */
public class ReferrerRequest {
    public final ReferrerContext context;
    public final String packageName;

    public ReferrerRequest(ReferrerContext context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }
}
