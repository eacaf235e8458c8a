// Stand-in for play-services-location's location service binder (Play services is not served): it
// takes transaction 75 (an UpdateRequest: operation 1 registers a listener holder with its
// request, 2 removes it) and reports success through the request's result callback.
package com.google.android.gms.location.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.location.LocationRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import app.location.request.LocationService;

public final class LocationServiceStandIn extends Binder {
    /** Registered holder binders and their requests. */
    public final Map<IBinder, LocationRequest> registrations = new LinkedHashMap<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 75) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(LocationService.DESCRIPTOR);
        if (data.readInt() != 0) {
            int operation = data.readInt();
            LocationRequest request = data.readInt() != 0 ? LocationRequest.CREATOR.createFromParcel(data) : null;
            IBinder holder = data.readStrongBinder();
            IBinder callback = data.readStrongBinder();
            synchronized (registrations) {
                if (operation == 1) {
                    registrations.put(holder, request);
                } else {
                    registrations.remove(holder);
                }
            }
            Parcel status = Parcel.obtain();
            try {
                callback.transact(1, status, null, IBinder.FLAG_ONEWAY);
            } finally {
                status.recycle();
            }
        }
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
