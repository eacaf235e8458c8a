package app.parcel;

import android.os.Parcelable;

/** Base of the safe-parcel records: no special contents. */
public abstract class AbstractParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
