/*
 * Carries a version, two binders, a PendingIntent and a tag as a safe-parcel object. The
 * constructor only stores them, and writeToParcel emits them as numbered fields.
 */
package app.location.request;

import android.app.PendingIntent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.common.util.SafeParcelUtils;
import app.creator.ParcelCreator;
import app.parcel.AbstractParcelable;

public final class LocationRequestUpdate extends AbstractParcelable {
    public static final Parcelable.Creator<LocationRequestUpdate> CREATOR = new ParcelCreator(2);

    public final PendingIntent pendingIntent;
    public final IBinder requestCallback;
    public final String tag;
    public final IBinder listenerBinder;
    public final int version;

    public LocationRequestUpdate(int version, IBinder callback, IBinder listener, PendingIntent pendingIntent, String tag) {
        this.version = version;
        this.requestCallback = callback;
        this.listenerBinder = listener;
        this.pendingIntent = pendingIntent;
        this.tag = tag;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = SafeParcelUtils.beginObjectHeader(SafeParcelUtils.OBJECT_HEADER, parcel);
        // Field 1 is written by hand: a header for id 1 with a 4-byte size, followed by the raw
        // int.
        SafeParcelUtils.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.version);
        SafeParcelUtils.writeIBinder(parcel, 2, this.requestCallback);
        SafeParcelUtils.writeIBinder(parcel, 3, this.listenerBinder);
        SafeParcelUtils.writeParcelable(parcel, 4, this.pendingIntent, flags);
        // The tag goes out as field 6; no field 5 is written between it and the PendingIntent.
        SafeParcelUtils.writeString(parcel, 6, this.tag);
        SafeParcelUtils.finishObjectHeader(headerStart, parcel);
    }
}
