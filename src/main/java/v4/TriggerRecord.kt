package v4

import android.os.Parcel
import android.os.Parcelable

/** A record of a safe-parcel envelope (parcel.ParcelCreator 0 and 1); nothing reads members of it, so it carries none. */
class TriggerRecord : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TriggerRecord> {
            override fun createFromParcel(parcel: Parcel) = TriggerRecord()
            override fun newArray(size: Int) = arrayOfNulls<TriggerRecord>(size)
        }
    }
}
