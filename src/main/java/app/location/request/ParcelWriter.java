package app.location.request;

import android.os.Parcel;
import android.os.Parcelable;

/** Writes a nullable Parcelable as a presence flag followed by its fields. */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    public static void putParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
