/*
 * Sends one binder transaction and returns the reply parcel, which the caller then owns and must
 * recycle; the request parcel is recycled on every path.
 */
package binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** A binder proxy whose transact returns the reply (app.binder.BaseProxy's send reads none). */
public class BaseProxy extends app.binder.BaseProxy {
    public BaseProxy(IBinder remote, String descriptor) {
        super(remote, descriptor);
    }

    public Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, so a failed call never
            // returns its reply.
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            // The reply is recycled only when an exception escapes, since on success it passes to
            // the caller.
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
