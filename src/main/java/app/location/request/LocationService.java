package app.location.request;

import android.os.IBinder;

import app.binder.BaseProxy;

/** Proxy of the location service; transaction 75 carries an UpdateRequest. */
public final class LocationService extends BaseProxy {
    public static final String DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService";

    public LocationService(IBinder remote) {
        super(remote, DESCRIPTOR);
    }
}
