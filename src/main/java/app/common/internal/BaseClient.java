package app.common.internal;

/** A client bound to a remote service. */
public abstract class BaseClient {
    /** The proxy of the bound service. */
    public abstract Object getService();
}
