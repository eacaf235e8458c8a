package app.location.core;

/** A listener for location updates. */
public interface UpdateListener {
}
