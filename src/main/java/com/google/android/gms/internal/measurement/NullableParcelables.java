/*
 * Encodes an optional Parcelable as an int flag, 0 or 1, followed by the value when it is present.
 */
package com.google.android.gms.internal.measurement;

import android.os.Parcel;
import android.os.Parcelable;

/** Writes and reads a nullable parcelable (a presence flag, then the value). */
public final class NullableParcelables {
    private NullableParcelables() {
    }

    public static void write(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }

    public static Object read(Parcel parcel, Parcelable.Creator<?> creator) {
        // Any nonzero flag counts as present, and reads must follow the same order as the writes.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
