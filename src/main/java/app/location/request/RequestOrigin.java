package app.location.request;

/** Where a location request comes from; an origin may name another one it acts for. */
public final class RequestOrigin {
    public final RequestOrigin innerOrigin;

    public RequestOrigin(RequestOrigin innerOrigin) {
        this.innerOrigin = innerOrigin;
    }
}
