package app.common.internal;

/** A caller blamed for a location request: its uid and package. */
public final class CallerIdentity {
    public final int uid;
    public final String packageName;

    public CallerIdentity(int uid, String packageName) {
        this.uid = uid;
        this.packageName = packageName;
    }
}
