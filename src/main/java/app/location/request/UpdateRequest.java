package app.location.request;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.AbstractParcelable;

/**
 * A registration (operation 1, with its request) or removal (operation 2) for the location
 * service: the listener's holder binder and the binder that reports the outcome.
 */
public final class UpdateRequest extends AbstractParcelable {
    public final int operation;
    public final Object request;
    public final ClientHolder holder;
    public final BooleanResultCallback callback;

    public UpdateRequest(int operation, Object request, ClientHolder holder, BooleanResultCallback callback) {
        this.operation = operation;
        this.request = request;
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(operation);
        ParcelWriter.putParcelable(parcel, (Parcelable) request);
        parcel.writeStrongBinder(holder);
        parcel.writeStrongBinder(callback);
    }
}
