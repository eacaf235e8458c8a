package app.common.api;

/** A client connected to a service, on which operations run. */
public interface ConnectedClient {
}
